// Stand-in for Jira's ProjectManager: the projects and project categories, in memory.
package com.atlassian.jira.project;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectManager {
    private final Map<Long, Project> projects = new LinkedHashMap<Long, Project>();
    private final Map<Long, ProjectCategory> categories = new LinkedHashMap<Long, ProjectCategory>();
    private long nextId = 10000;

    public Project createProject(Long id, String key, String name, String lead, Long assigneeType) {
        // Jira assigns project ids itself, but here the caller may give one; a null id takes
        // nextId, which starts at 10000 and then moves past any id given.
        Project project = new Project(id == null ? nextId : id, key, name, lead, assigneeType);
        nextId = Math.max(nextId, project.getId() + 1);
        projects.put(project.getId(), project);
        return project;
    }

    public Project getProjectObj(Long id) {
        return projects.get(id);
    }

    public Project getProjectObjByKeyIgnoreCase(String key) {
        for (Project project : projects.values()) {
            if (project.getKey().equalsIgnoreCase(key)) {
                return project;
            }
        }
        return null;
    }

    public void addProjectCategory(ProjectCategory category) {
        categories.put(category.getId(), category);
    }

    public Collection<ProjectCategory> getAllProjectCategories() {
        return categories.values();
    }

    public ProjectCategory getProjectCategoryObject(Long id) {
        return categories.get(id);
    }

    public void setProjectCategory(Project project, ProjectCategory category) {
        project.projectCategory = category;
    }
}
