// Stand-in for Jira's ProjectRoleManager: the project roles of the data file.
package com.atlassian.jira.security.roles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectRoleManager {
    private final List<ProjectRole> projectRoles = new ArrayList<ProjectRole>();

    public void addProjectRole(ProjectRole projectRole) {
        projectRoles.add(projectRole);
    }

    public Collection<ProjectRole> getProjectRoles() {
        return new ArrayList<ProjectRole>(projectRoles);
    }

    public ProjectRole getProjectRole(Long id) {
        for (ProjectRole projectRole : projectRoles) {
            if (projectRole.getId().equals(id)) {
                return projectRole;
            }
        }
        return null;
    }
}
