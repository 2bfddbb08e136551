/*
 * Stores role schemes and their actor rows in Active Objects and checks each actor against Jira
 * before adding it. Each RoleEntity row binds one role ID to either a group name or a user name
 * plus key, and belongs to one RoleScheme. The add methods first scan the scheme's rows so the
 * same pair is not stored twice, and the delete methods remove every matching row. Loading through
 * getThisScheme fills a missing blank flag with false in memory. createSchemeFromProject builds a
 * scheme from a live project by reusing the same add methods, so its copied actors pass the same
 * checks.
 */
package com.norsabex.jira.projectcreator.ao.roles;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.RoleActor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.norsabex.jira.projectcreator.dao.ProjectRoleCollection;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectRoleTemplateManagerImpl implements ProjectRoleTemplateManager {

    private final ActiveObjects activeObjects;
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final ProjectRoleService projectRoleService;
    private final ProjectService projectService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final Logger logger = LoggerFactory.getLogger(ProjectRoleTemplateManagerImpl.class);

    public ProjectRoleTemplateManagerImpl(ActiveObjects activeObjects, UserManager userManager, GroupManager groupManager, ProjectRoleService projectRoleService, ProjectService projectService, JiraAuthenticationContext jiraAuthenticationContext)
    {
        this.activeObjects = activeObjects;
        this.userManager = userManager;
        this.groupManager = groupManager;
        this.projectRoleService = projectRoleService;
        this.projectService = projectService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    @Override
    public List<RoleScheme> getAllSchemes() {
        // Arrays.asList wraps the found array as a fixed-size list, so callers cannot add or
        // remove entries through it.
        return Arrays.asList(activeObjects.find(RoleScheme.class));
    }

    @Override
    public RoleScheme createNewScheme(String name) {
        final RoleScheme scheme = activeObjects.create(RoleScheme.class);
        scheme.setName(name);
        // New schemes start with blank set to false; createSchemeFromProject sets it to true
        // afterwards.
        scheme.setBlank(false);
        scheme.save();
        return scheme;
    }

    @Override
    public void updateScheme(RoleScheme scheme) {
        // A null blank flag is replaced with false before saving, so a scheme saved here never
        // keeps a null flag.
        if(scheme.getBlank() == null){
            scheme.setBlank(false);
        }
        scheme.save();
    }

    @Override
    public RoleScheme getThisScheme(int id) {
        final RoleScheme scheme = activeObjects.get(RoleScheme.class, id);
        if(scheme == null){
            return null;
        }
        // The null flag is replaced only on the loaded object and nothing is saved here, so the
        // stored value stays null until updateScheme runs.
        if(scheme.getBlank() == null){
            scheme.setBlank(false);
        }
        return scheme;
    }

    @Override
    public void deleteScheme(int id) {
        final RoleScheme theScheme = getThisScheme(id);
        // Actor rows are deleted one by one before the scheme itself, since each row references
        // it.
        for(RoleEntity role: theScheme.getRoleEntitys()){
            activeObjects.delete(role);
        }
        activeObjects.delete(theScheme);
    }

    @Override
    public boolean verifySchemeName(String name){
        // Matching ignores case: with an existing scheme named "Dev Team", both "dev team" and
        // "DEV TEAM" give false. True means the name is free.
        final String validationName = name.toLowerCase();
        for(final RoleScheme scheme: getAllSchemes()){
            if(scheme.getName().toLowerCase().equals(validationName)){
                return false;
            }
        }
        return true;
    }

    @Override
    public void addGroupRoleActorToScheme(int schemeId, Long roleId, String groupName){
        final RoleScheme roleScheme = getThisScheme(schemeId);
        // The flag is set when any row already binds this group to this role; rows holding only a
        // user name are skipped by the null check.
        boolean hasItemAlready = false;
        for(RoleEntity roleEntity: roleScheme.getRoleEntitys()){
            if(roleEntity.getGroupName() != null){
                if(roleEntity.getGroupName().equals(groupName)){
                    // Calling equals on the argument means a row whose role ID is null simply does
                    // not match.
                    if(roleId.equals(roleEntity.getRoleId())){
                        hasItemAlready = true;
                    }
                }
            }
        }

        if(!hasItemAlready){
            // A group unknown to Jira is ignored, as is a duplicate; in both cases nothing reaches
            // the caller.
            if(groupManager.groupExists(groupName)){
                final RoleEntity roleEntity = activeObjects.create(RoleEntity.class);
                roleEntity.setRoleId(roleId);
                roleEntity.setGroupName(groupName);
                roleEntity.setRoleScheme(roleScheme);
                roleEntity.save();
            }
        }
    }

    @Override
    public void deleteGroupRoleActorFromScheme(int schemeId, Long roleId, String groupName){
        final RoleScheme roleScheme = getThisScheme(schemeId);
        for(RoleEntity roleEntity: roleScheme.getRoleEntitys()){
            // Role IDs are compared as primitive longs, so equal values match whichever Long
            // objects hold them.
            if(roleEntity.getRoleId().longValue() == roleId.longValue()){
                if(roleEntity.getGroupName() != null){
                    if(roleEntity.getGroupName().equals(groupName)){
                        // Every matching row is deleted, not just the first, so duplicates of the
                        // same pair go as well.
                        activeObjects.delete(roleEntity);
                    }
                }
            }
        }

    }

    @Override
    public ProjectRoleCollection getAllActorsFromScheme(int schemeId){
        final ProjectRoleCollection projectRoleCollection = new ProjectRoleCollection();
        final RoleScheme roleScheme = getThisScheme(schemeId);
        for(RoleEntity roleEntity: roleScheme.getRoleEntitys()){
            // A row with both columns set contributes both a group and a user; a row with neither
            // adds nothing.
            if(roleEntity.getGroupName() != null){
                projectRoleCollection.addGroupToRole(roleEntity.getGroupName(), roleEntity.getRoleId());
            }
            if(roleEntity.getUserName() != null){
                projectRoleCollection.addUserToRole(roleEntity.getUserName(), roleEntity.getRoleId());
            }
        }
        return projectRoleCollection;
    }

    @Override
    public void addUserRoleActorToScheme(int schemeId, Long roleId, String userName){
        final RoleScheme roleScheme = getThisScheme(schemeId);
        boolean hasItemAlready = false;
        for(RoleEntity roleEntity: roleScheme.getRoleEntitys()){
            if(roleEntity.getUserName() != null){
                if(roleEntity.getUserName().equals(userName)){
                    if(roleId.equals(roleEntity.getRoleId())){
                        hasItemAlready = true;
                    }
                }
            }
        }

        if(!hasItemAlready){
            // Only names that Jira resolves to a user are stored, together with that user's key.
            final ApplicationUser user = userManager.getUserByName(userName);
            if(user != null){
                final RoleEntity roleEntity = activeObjects.create(RoleEntity.class);
                roleEntity.setRoleId(roleId);
                roleEntity.setUserName(userName);
                roleEntity.setUserKey(user.getKey());
                roleEntity.setRoleScheme(roleScheme);
                roleEntity.save();
            }
        }
    }

    @Override
    public void deleteUserRoleActorFromScheme(int schemeId, Long roleId, String userName){
        final RoleScheme roleScheme = getThisScheme(schemeId);
        for(RoleEntity roleEntity: roleScheme.getRoleEntitys()){
            if(roleEntity.getRoleId().longValue() == roleId.longValue()){
                if(roleEntity.getUserName() != null){
                    if(roleEntity.getUserName().equals(userName)){
                        activeObjects.delete(roleEntity);
                    }
                }
            }
        }
    }

    @Override
    public RoleScheme createSchemeFromProject(String name, long projectId) {
        // A name clash returns null before anything is created.
        if(!verifySchemeName(name)){
            return null;
        }
        final RoleScheme roleScheme = createNewScheme(name);
        // Schemes copied from a project are marked blank; updateScheme saves true unchanged
        // because it only replaces null.
        roleScheme.setBlank(true);
        updateScheme(roleScheme);

        // The project is looked up as the current logged-in user, and getProject() on the result
        // is used directly.
        final Project project = projectService.getProjectById(jiraAuthenticationContext.getUser(), projectId).getProject();

        final ErrorCollection errorCollection = new SimpleErrorCollection();

        // Copy the project's user and group role actors into the new scheme
        for(ProjectRole role: projectRoleService.getProjectRoles(errorCollection)){
            for(RoleActor projectRoleActor: projectRoleService.getProjectRoleActors(role, project, errorCollection).getRoleActors()){
                // Actors are told apart by their type string. A user actor may expand to several
                // users, each added by name, while a group actor's parameter holds the group name.
                // Other actor types are skipped.
                if(projectRoleActor.getType().equals("atlassian-user-role-actor")){
                    for(User user: projectRoleActor.getUsers()){
                        // Going through addUserRoleActorToScheme means unknown users and
                        // duplicates are dropped, just as for manual edits.
                        addUserRoleActorToScheme(roleScheme.getID(), role.getId(), user.getName());
                    }

                }else if(projectRoleActor.getType().equals("atlassian-group-role-actor")){
                    addGroupRoleActorToScheme(roleScheme.getID(), role.getId(), projectRoleActor.getParameter());
                }
            }
        }

        return roleScheme;
    }
}
