// Stand-in for Jira's IssueType: an issue type, which is also an option of an issue type scheme.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.issue.fields.option.Option;

public class IssueType extends Option {
    private final String name;
    private final String description;
    private final String iconUrl;

    public IssueType(String id, String name, String description, String iconUrl) {
        super(id);
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
