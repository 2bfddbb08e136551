// Stand-in for Jira's ProjectCategory.
package com.atlassian.jira.project;

public class ProjectCategory {
    private final Long id;
    private final String name;

    public ProjectCategory(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
