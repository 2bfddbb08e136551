// Stand-in for Jira's ProjectComponentManager: the components of all projects, in memory.
package com.atlassian.jira.bc.project.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectComponentManager {
    private final List<ProjectComponent> components = new ArrayList<ProjectComponent>();

    /**
     * assigneeType is dropped here, where Jira's create stores it on the component.
     */
    public ProjectComponent create(String name, String description, String lead, long assigneeType, Long projectId) {
        ProjectComponent component = new ProjectComponent(name, description, lead, projectId);
        components.add(component);
        return component;
    }

    public Collection<ProjectComponent> findAllForProject(Long projectId) {
        List<ProjectComponent> found = new ArrayList<ProjectComponent>();
        for (ProjectComponent component : components) {
            if (component.getProjectId().equals(projectId)) {
                found.add(component);
            }
        }
        return found;
    }
}
