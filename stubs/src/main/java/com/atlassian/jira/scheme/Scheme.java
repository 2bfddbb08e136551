// Stand-in for Jira's Scheme: a named scheme of any kind (permission, notification, issue security, workflow, issue type screen, field configuration).
package com.atlassian.jira.scheme;

import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;

import java.util.ArrayList;
import java.util.Collection;

public class Scheme implements IssueTypeScreenScheme {
    private final Long id;
    private final String name;
    private final String description;

    public Scheme(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Collection<IssueTypeScreenSchemeEntity> getEntities() {
        return new ArrayList<IssueTypeScreenSchemeEntity>();
    }
}
