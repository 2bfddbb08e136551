// Stand-in for Jira's Version: a version of a project.
package com.atlassian.jira.project.version;

public class Version {
    private final String name;
    private final String description;
    private final Long projectId;

    public Version(String name, String description, Long projectId) {
        this.name = name;
        this.description = description;
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Long getProjectId() {
        return projectId;
    }
}
