// Stand-in for Jira's ProjectComponent: a component of a project.
package com.atlassian.jira.bc.project.component;

public class ProjectComponent {
    private final String name;
    private final String description;
    private final String lead;
    private final Long projectId;

    /**
     * No id or assignee type is kept, unlike Jira's ProjectComponent, which has getId and
     * getAssigneeType.
     */
    public ProjectComponent(String name, String description, String lead, Long projectId) {
        this.name = name;
        this.description = description;
        this.lead = lead;
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLead() {
        return lead;
    }

    public Long getProjectId() {
        return projectId;
    }
}
