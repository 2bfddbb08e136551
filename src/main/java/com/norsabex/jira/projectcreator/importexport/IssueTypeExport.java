/*
 * Holds a copy of an issue type's name, description and icon URL, taken once at construction.
 * There are no getters, so the values leave only through the annotated fields.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.issue.issuetype.IssueType;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class IssueTypeExport {
    @JsonSerialize
    String name = null;

    @JsonSerialize
    String description = null;

    @JsonSerialize
    String iconUrl = null;

    public IssueTypeExport(IssueType issueType) {
        this.name = issueType.getName();
        this.description = issueType.getDescription();
        this.iconUrl = issueType.getIconUrl();
    }
}
