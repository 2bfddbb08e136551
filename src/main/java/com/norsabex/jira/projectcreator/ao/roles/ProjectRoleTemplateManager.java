/*
 * Contract for role schemes, which are named sets of project role actors, each a group or a user
 * bound to a role ID. Schemes can be listed, edited, checked for name clashes, gathered into a
 * ProjectRoleCollection, or copied from an existing project's role actors.
 */
package com.norsabex.jira.projectcreator.ao.roles;

import com.norsabex.jira.projectcreator.dao.ProjectRoleCollection;

import java.util.List;

public interface ProjectRoleTemplateManager {
    public List<RoleScheme> getAllSchemes();
    public RoleScheme createNewScheme(String name);
    public void updateScheme(RoleScheme scheme);
    public RoleScheme getThisScheme(int id);
    public void deleteScheme(int id);

    public boolean verifySchemeName(String name);

    public void addGroupRoleActorToScheme(int schemeId, Long roleId, String groupName);
    public void deleteGroupRoleActorFromScheme(int schemeId, Long roleId, String groupName);

    public ProjectRoleCollection getAllActorsFromScheme(int schemeId);

    public void addUserRoleActorToScheme(int schemeId, Long roleId, String userName);
    public void deleteUserRoleActorFromScheme(int schemeId, Long roleId, String userName);

    public RoleScheme createSchemeFromProject(String name, long projectId);
}
