// Stand-in for Jira's ProjectRoleActors: the actors of one role in one project.
package com.atlassian.jira.security.roles;

import java.util.LinkedHashSet;
import java.util.Set;

public class ProjectRoleActors {
    private final Set<RoleActor> roleActors;

    public ProjectRoleActors(Set<RoleActor> roleActors) {
        this.roleActors = roleActors;
    }

    public Set<RoleActor> getRoleActors() {
        return new LinkedHashSet<RoleActor>(roleActors);
    }
}
