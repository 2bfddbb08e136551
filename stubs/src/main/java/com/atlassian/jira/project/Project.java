// Stand-in for Jira's Project: id, key, name, lead, default assignee type and category.
package com.atlassian.jira.project;

public class Project {
    private final Long id;
    private final String key;
    private final String name;
    private final String leadUserName;
    private final Long assigneeType;
    ProjectCategory projectCategory;

    public Project(Long id, String key, String name, String leadUserName, Long assigneeType) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.leadUserName = leadUserName;
        this.assigneeType = assigneeType;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getLeadUserName() {
        return leadUserName;
    }

    public Long getAssigneeType() {
        return assigneeType;
    }

    public ProjectCategory getProjectCategoryObject() {
        return projectCategory;
    }
}
