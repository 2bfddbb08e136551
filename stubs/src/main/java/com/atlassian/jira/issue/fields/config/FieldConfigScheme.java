// Stand-in for Jira's FieldConfigScheme, as an issue type scheme: its configuration and the projects it is associated with.
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class FieldConfigScheme {
    private final Long id;
    private final String name;
    private final String description;
    private final boolean global;
    private final FieldConfig config = new FieldConfig();
    private List<Project> associatedProjects = new ArrayList<Project>();

    public FieldConfigScheme(Long id, String name, String description, boolean global) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.global = global;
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

    /**
     * Here this is a flag fixed at construction and unchanged by setAssociatedProjectObjects,
     * while Jira derives it from the scheme's contexts.
     */
    public boolean isGlobal() {
        return global;
    }

    public FieldConfig getOneAndOnlyConfig() {
        return config;
    }

    public List<Project> getAssociatedProjectObjects() {
        return new ArrayList<Project>(associatedProjects);
    }

    public void setAssociatedProjectObjects(List<Project> projects) {
        associatedProjects = new ArrayList<Project>(projects);
    }
}
