// Stand-in for Jira's ProjectRoleService: the group and user actors of each project's roles, in memory.
package com.atlassian.jira.bc.projectroles;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleActors;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.roles.RoleActor;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ProjectRoleService {
    public static final String GROUP_ROLE_ACTOR = "atlassian-group-role-actor";
    public static final String USER_ROLE_ACTOR = "atlassian-user-role-actor";

    private final ProjectRoleManager projectRoleManager;
    private final UserManager userManager;
    private final GroupManager groupManager;
    /**
     * Actors live only in this map, keyed as project id, colon, role id (for example
     * "10000:10002"), so nothing outlasts the instance, unlike Jira, which keeps role actors in
     * its database.
     */
    private final Map<String, Set<RoleActor>> actors = new HashMap<String, Set<RoleActor>>();

    public ProjectRoleService(ProjectRoleManager projectRoleManager, UserManager userManager, GroupManager groupManager) {
        this.projectRoleManager = projectRoleManager;
        this.userManager = userManager;
        this.groupManager = groupManager;
    }

    public Collection<ProjectRole> getProjectRoles(ErrorCollection errors) {
        return projectRoleManager.getProjectRoles();
    }

    public ProjectRole getProjectRole(User user, Long id, ErrorCollection errors) {
        ProjectRole projectRole = projectRoleManager.getProjectRole(id);
        if (projectRole == null) {
            errors.addErrorMessage("No project role with id " + id);
        }
        return projectRole;
    }

    public ProjectRoleActors getProjectRoleActors(ProjectRole projectRole, Project project, ErrorCollection errors) {
        return new ProjectRoleActors(actorsOf(projectRole, project));
    }

    /** Adds groups (by name) or users (by key) to a role of a project; one that does not exist is reported, not added. */
    public void addActorsToProjectRole(User user, Collection<String> actorNames, ProjectRole projectRole, Project project,
                                       String type, ErrorCollection errors) {
        // The user argument is never checked here, whereas Jira's addActorsToProjectRole reports
        // an error for a user who may not administer the project's roles.
        if (projectRole == null) {
            errors.addErrorMessage("No project role given");
            return;
        }
        for (String name : actorNames) {
            Set<User> users = new LinkedHashSet<User>();
            if (GROUP_ROLE_ACTOR.equals(type) && groupManager.groupExists(name)) {
                users.addAll(groupManager.getUsersInGroup(name));
            } else if (USER_ROLE_ACTOR.equals(type) && userManager.getUserByKey(name) != null) {
                users.add(userManager.getUserByKey(name));
            } else {
                errors.addErrorMessage("'" + name + "' is not a valid " + type);
                continue;
            }
            boolean present = false;
            for (RoleActor actor : actorsOf(projectRole, project)) {
                present |= actor.getType().equals(type) && actor.getParameter().equals(name);
            }
            if (!present) {
                actorsOf(projectRole, project).add(new RoleActor(type, name, users));
            }
        }
    }

    public void removeAllRoleActorsByProject(Project project, ErrorCollection errors) {
        actors.keySet().removeIf(key -> key.startsWith(project.getId() + ":"));
    }

    private Set<RoleActor> actorsOf(ProjectRole projectRole, Project project) {
        return actors.computeIfAbsent(project.getId() + ":" + projectRole.getId(), key -> new LinkedHashSet<RoleActor>());
    }
}
