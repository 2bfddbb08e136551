/*
 * Exposes a REST resource under /roles that lets Jira administrators manage role schemes. A role
 * scheme is a named template, stored through ProjectRoleTemplateManager, that maps project roles
 * to user and group actors. Every handler first resolves the logged-in user and answers 401 when
 * there is none or when the user lacks the global administer permission. Only after that check
 * does it read or change anything. Scheme endpoints create, list, read, update and delete scheme
 * records, while role endpoints add or remove comma-separated user or group actors for one role
 * and reply with that role's actors as stored afterwards. Stored role ids and names are joined
 * with live data from ProjectRoleManager, UserManager and GroupManager before being returned.
 */
package com.norsabex.jira.projectcreator.rest.roles;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.norsabex.jira.projectcreator.ao.roles.ProjectRoleTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.RoleEntity;
import com.norsabex.jira.projectcreator.ao.roles.RoleScheme;
import com.norsabex.jira.projectcreator.dao.ProjectRoleCollection;
import com.norsabex.jira.projectcreator.dao.ProjectRoleListing;
import com.norsabex.jira.projectcreator.rest.CreateSchemeFromProjectBean;
import com.norsabex.jira.projectcreator.rest.ErrorResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collaborators arrive through the constructor and are kept in final fields. No per-request state
 * is held, so each handler works only from its arguments and these services.
 */
@Path("/roles")
public class RoleEndPoint {

    /**
     * Used only for debug messages while creating schemes and while reading back a role's actors
     * after an addition.
     */
    Logger log = LoggerFactory.getLogger(RoleEndPoint.class);

    private final ProjectRoleTemplateManager projectRoleTemplateManager;
    private final PermissionManager permissionManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final ProjectRoleManager projectRoleManager;
    private final ProjectRoleService projectRoleService;
    private final GroupManager groupManager;
    private final UserManager userManager;

    /**
     * Stores the seven collaborators exactly as given. Every handler dereferences them without a
     * null check, so all must be supplied.
     */
    public RoleEndPoint(ProjectRoleTemplateManager projectRoleTemplateManager, PermissionManager permissionManager,
                        JiraAuthenticationContext jiraAuthenticationContext, ProjectRoleManager projectRoleManager,
                        ProjectRoleService projectRoleService,
                        GroupManager groupManager, UserManager userManager) {

        this.projectRoleTemplateManager = projectRoleTemplateManager;
        this.permissionManager = permissionManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.projectRoleManager = projectRoleManager;
        this.projectRoleService = projectRoleService;
        this.groupManager = groupManager;
        this.userManager = userManager;

    }

    /**
     * Builds one RoleSchemeBean per stored scheme, with its roles filled in. Each RoleEntity row
     * carries one role id plus a user name and/or a group name, so several rows can name the same
     * role. Those rows are merged into one RoleBean per role id. Roles come out in HashMap order,
     * which is unspecified.
     */
    @Path("/schemes")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllProjectSchemes() {
        // Anonymous callers and logged-in users without ADMINISTER both get 401. The same two-step
        // guard opens every handler in this resource.
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        List<RoleSchemeBean> data = new ArrayList<RoleSchemeBean>();
        for (RoleScheme roleScheme : projectRoleTemplateManager.getAllSchemes()) {
            // The stored blank flag may be null. Listings report it as false so the bean always
            // carries a definite value.
            Boolean blankOut = roleScheme.getBlank();
            if (blankOut == null)
                blankOut = false;
            RoleSchemeBean projectRoleSchemeBean = new RoleSchemeBean(roleScheme.getID(), roleScheme.getName(), roleScheme.getDescription(), blankOut);
            HashMap<Long, RoleBean> roleItems = new HashMap<Long, RoleBean>();
            for (RoleEntity roleEntity : roleScheme.getRoleEntitys()) {
                // Rows whose role id no longer resolves to a project role are skipped entirely,
                // actors included.
                ProjectRole projectRole = projectRoleManager.getProjectRole(roleEntity.getRoleId());
                if (null != projectRole) {
                    RoleBean roleBean = new RoleBean(projectRole.getName());
                    roleBean.id = projectRole.getId();
                    // A user actor shows the display name but keeps the login name as its name. A
                    // user that cannot be found is left out silently. Actors in this listing
                    // always get id -1.
                    if (null != roleEntity.getUserName()) {
                        ApplicationUser applicationUser = userManager.getUserByName(roleEntity.getUserName());
                        if (applicationUser != null)
                            roleBean.addActor(applicationUser.getDisplayName(), -1L, "user", applicationUser.getName());
                    }
                    if (null != roleEntity.getGroupName()) {
                        roleBean.addActor(roleEntity.getGroupName(), -1L, "group", roleEntity.getGroupName());
                    }
                    // Merges repeated rows for one role. For example, rows (role 10, user alice)
                    // and (role 10, group devs) give one bean for role 10: the first row creates
                    // it, and the second row's single actor is copied onto it. The put re-stores
                    // the same object under the same key.
                    if (roleItems.containsKey(roleBean.id)) {
                        RoleBean realBean = roleItems.get(roleBean.id);
                        for (RoleBean.RoleActorBean roleActorBean : roleBean.actors) {
                            realBean.addActor(roleActorBean.displayName, roleActorBean.id, roleActorBean.type, roleActorBean.name);
                        }
                        roleItems.put(realBean.id, realBean);
                    } else {
                        roleItems.put(roleBean.id, roleBean);
                    }
                }
            }
            projectRoleSchemeBean.roles = new ArrayList<RoleBean>(roleItems.values());
            data.add(projectRoleSchemeBean);
        }
        return Response.ok(data).build();

    }

    /**
     * Creates a scheme from a non-empty name. A name that verifySchemeName rejects yields 400 with
     * a "name" field error, and nothing is created. The scheme row is created with the name only,
     * and description and blank flag are applied afterwards.
     */
    @Path("/schemes")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response createNewScheme(RoleSchemeBean roleSchemeBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        log.debug("Creating a new scheme");
        if (roleSchemeBean.getName() != null && !roleSchemeBean.getName().equals("")) {
            if (!projectRoleTemplateManager.verifySchemeName(roleSchemeBean.getName())) {
                ErrorResource errorResource = new ErrorResource();
                errorResource.addError("name", "Name is already being used");

                return Response.status(400).entity(errorResource).build();
            }
            // Creation persists only the name. The optional fields below are set on the returned
            // entity and saved by a second call.
            RoleScheme roleScheme = projectRoleTemplateManager.createNewScheme(roleSchemeBean.getName());
            boolean doUpdate = false;
            if (roleSchemeBean.getDescription() != null) {
                roleScheme.setDescription(roleSchemeBean.getDescription());
                doUpdate = true;
            }

            if (null != roleSchemeBean.getBlankOutRoles()) {
                roleScheme.setBlank(roleSchemeBean.getBlankOutRoles());
                doUpdate = true;
            }

            // updateScheme runs only when a description or blank flag was supplied, which saves a
            // write for name-only requests.
            if (doUpdate) {
                projectRoleTemplateManager.updateScheme(roleScheme);
            }
            // The reply echoes the stored values, so an omitted blank flag comes back as whatever
            // the new scheme holds, possibly null.
            RoleSchemeBean projectRoleSchemeBean = new RoleSchemeBean(roleScheme.getID(), roleScheme.getName(), roleScheme.getDescription(), roleScheme.getBlank());

            return Response.ok(projectRoleSchemeBean).build();

        }

        // Reached when the name is null or empty.
        ErrorResource errorResource = new ErrorResource();
        errorResource.addError("name", "Name cannot be empty");
        return Response.status(400).entity(errorResource).build();
    }

    /**
     * Deletes the scheme, then returns the full listing by delegating to getAllProjectSchemes.
     * That call repeats the permission check and answers with the same JSON as GET /schemes.
     */
    @Path("/schemes/{id}")
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteScheme(@PathParam("id") Integer id) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        projectRoleTemplateManager.deleteScheme(id);

        return getAllProjectSchemes();

    }

    /**
     * Applies a partial update where each field changes only when supplied. The scheme is loaded
     * first and used without a null check, so the id must exist. updateScheme is called even when
     * no field changed.
     */
    @Path("/schemes/{id}")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateScheme(@PathParam("id") Integer id, RoleSchemeBean roleSchemeBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        RoleScheme scheme = projectRoleTemplateManager.getThisScheme(id);

        if (roleSchemeBean.getName() != null && !roleSchemeBean.getName().equals("")) {
            // The uniqueness check is skipped when the new name equals the current one ignoring
            // case. Renaming "Dev" to "dev" therefore passes without calling verifySchemeName. Any
            // other name must pass it, or the handler returns 400 before anything is saved.
            if (!roleSchemeBean.getName().equalsIgnoreCase(scheme.getName()) && !projectRoleTemplateManager.verifySchemeName(roleSchemeBean.getName())) {
                ErrorResource errorResource = new ErrorResource();
                errorResource.addError("name", "Name is already being used");

                return Response.status(400).entity(errorResource).build();
            }
            if (roleSchemeBean.getName() != null)
                scheme.setName(roleSchemeBean.getName());

        }

        // An empty description is ignored, not stored, so this endpoint cannot clear a description
        // to an empty string.
        if (roleSchemeBean.getDescription() != null && !roleSchemeBean.getDescription().equals("")) {
            scheme.setDescription(roleSchemeBean.getDescription());
        }

        // A null blank flag leaves the stored flag as it is.
        if (null != roleSchemeBean.getBlankOutRoles()) {
            scheme.setBlank(roleSchemeBean.getBlankOutRoles());
        }

        projectRoleTemplateManager.updateScheme(scheme);

        RoleSchemeBean projectRoleSchemeBean = new RoleSchemeBean(scheme.getID(), scheme.getName(), scheme.getDescription(), scheme.getBlank());

        return Response.ok(projectRoleSchemeBean).build();

    }


    /**
     * Returns only the scheme's own fields, without roles; roles for a scheme come from
     * /role/{id}. Unlike the listing, the blank flag is passed through unchanged and may be null.
     */
    @Path("/schemes/{id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getThisScheme(@PathParam("id") Integer id) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }


        RoleScheme roleScheme = projectRoleTemplateManager.getThisScheme(id);
        RoleSchemeBean roleSchemeBean = new RoleSchemeBean(roleScheme.getID(), roleScheme.getName(), roleScheme.getDescription(), roleScheme.getBlank());

        return Response.ok(roleSchemeBean).build();
    }


    /**
     * Returns every Jira project role, not just roles used by the scheme. Roles with no matching
     * listing come back with an empty actor list. For each role, all listings of the scheme are
     * scanned, so the work grows with roles times listings.
     */
    @Path("/role/{id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllRolesForScheme(@PathParam("id") Integer id) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        List<RoleBean> items = new ArrayList<RoleBean>();

        ProjectRoleCollection collection = projectRoleTemplateManager.getAllActorsFromScheme(id);
        for (ProjectRole projectRole : projectRoleManager.getProjectRoles()) {
            RoleBean roleBean = new RoleBean(projectRole.getName());
            roleBean.id = projectRole.getId();
            for (ProjectRoleListing projectRoleListing : collection.getAllItems()) {
                // does the role match?
                if (projectRoleListing.getRoleId().equals(projectRole.getId())) {

                    // Group names are reported as stored, without checking that the group still
                    // exists.
                    for (String g : projectRoleListing.getGroups()) {
                        roleBean.addActor(g, -1L, "group", g);
                    }
                    for (String u : projectRoleListing.getUsers()) {
                        ApplicationUser applicationUser = userManager.getUserByName(u);
                        if (applicationUser != null) {
                            // Here a user actor's id is the user's directory id, unlike the -1
                            // used in the scheme listing.
                            roleBean.addActor(applicationUser.getDisplayName(), applicationUser.getDirectoryId(), "user", u);
                        }
                    }
                }
            }
            items.add(roleBean);
        }

        return Response.ok(items).build();

    }


    /**
     * Adds actors to one role of a scheme. type must be "group" or "user", and any other value
     * adds nothing but still returns the role. items is split on commas and each name trimmed, so
     * "devs, qa ,ghost" yields devs, qa and ghost. Names that exist are added, and missing ones
     * are collected for the error text. The reply is 200 even when some names were not found.
     */
    @Path("/role/{id}/{roleId}")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response createNewRoleEntry(@PathParam("id") Integer id, @PathParam("roleId") Long roleId,
                                       @FormParam("type") String type, @FormParam("items") String items) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        List<String> notFoundGroups = new ArrayList<String>();
        List<String> notFoundUsers = new ArrayList<String>();

        if (type.equals("group")) {
            for (String str : items.split(",")) {
                str = str.trim();
                if (!groupManager.groupExists(str)) {
                    notFoundGroups.add(str);
                } else {
                    projectRoleTemplateManager.addGroupRoleActorToScheme(id, roleId, str);
                }
            }
        }

        if (type.equals("user")) {
            for (String str : items.split(",")) {
                str = str.trim();
                if (null == userManager.getUserByName(str)) {
                    notFoundUsers.add(str);
                } else {
                    projectRoleTemplateManager.addUserRoleActorToScheme(id, roleId, str);
                }
            }
        }

        // Reads the stored actors back after the additions, so the reply shows the role's complete
        // actor set in this scheme rather than just the new names. getProjectRole's result is used
        // without a null check, so roleId must name an existing role.
        ProjectRole projectRole = projectRoleManager.getProjectRole(roleId);
        RoleBean roleBean = new RoleBean(projectRole.getName());
        roleBean.description = projectRole.getDescription();

        for (ProjectRoleListing projectRoleListing : projectRoleTemplateManager.getAllActorsFromScheme(id).getAllItems()) {
            if (projectRoleListing.getRoleId().equals(roleId)) {
                for (String groupName : projectRoleListing.getGroups()) {
                    log.debug("Looking up " + groupName);
                    // Groups are checked again here, and a stored group name that no longer
                    // resolves is left out of the reply.
                    Group group = groupManager.getGroup(groupName);
                    if (group != null)
                        roleBean.addActor(group.getName(), -1L, "group", group.getName());

                }

                for (String userName : projectRoleListing.getUsers()) {
                    ApplicationUser u = userManager.getUserByName(userName);
                    log.debug("Looking up " + userName);
                    if (null != u) {
                        roleBean.addActor(u.getDisplayName(), u.getDirectoryId(), "user", u.getName());
                    }
                }
            }
        }

        // Example: an unknown group "ghost" and an unknown user "bob" give "Unable to locate group
        // ghost Unable to locate user bob ", trailing space included. When every name is found,
        // the error is an empty string.
        StringBuffer errors = new StringBuffer();
        for (String g : notFoundGroups) {
            errors.append("Unable to locate group ").append(g).append(" ");
        }
        for (String u : notFoundUsers) {
            errors.append("Unable to locate user ").append(u).append(" ");
        }
        roleBean.setError(errors.toString());
        return Response.ok(roleBean).build();
    }

    /**
     * Removes actors from one role, splitting and trimming items the same way as the add endpoint.
     * Names are passed to the delete calls without checking whether they exist. The reply has the
     * same shape as the add reply, but no error text is set.
     */
    @Path("/role-remove/{id}/{roleId}")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteNewRoleEntry(@PathParam("id") Integer id, @PathParam("roleId") Long roleId,
                                       @FormParam("type") String type, @FormParam("items") String items) {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }


        if (type.equals("group")) {
            for (String str : items.split(",")) {
                str = str.trim();
                projectRoleTemplateManager.deleteGroupRoleActorFromScheme(id, roleId, str);
            }
        }

        if (type.equals("user")) {
            for (String str : items.split(",")) {
                str = str.trim();
                projectRoleTemplateManager.deleteUserRoleActorFromScheme(id, roleId, str);
            }
        }


        // Rebuilds the role's remaining actors from storage after the deletions, dropping groups
        // and users that no longer resolve.
        ProjectRole projectRole = projectRoleManager.getProjectRole(roleId);
        RoleBean roleBean = new RoleBean(projectRole.getName());
        roleBean.description = projectRole.getDescription();

        for (ProjectRoleListing projectRoleListing : projectRoleTemplateManager.getAllActorsFromScheme(id).getAllItems()) {
            if (projectRoleListing.getRoleId().equals(roleId)) {
                for (String groupName : projectRoleListing.getGroups()) {
                    Group group = groupManager.getGroup(groupName);
                    if (group != null)
                        roleBean.addActor(group.getName(), -1L, "group", group.getName());

                }

                for (String userName : projectRoleListing.getUsers()) {
                    ApplicationUser u = userManager.getUserByName(userName);
                    if (null != u)
                        roleBean.addActor(u.getDisplayName(), u.getDirectoryId(), "user", u.getName());
                }
            }
        }

        return Response.ok(roleBean).build();
    }

    /**
     * Creates a scheme by copying role actors from an existing project through the template
     * manager. The pid arrives as a string, and Long.parseLong throws NumberFormatException if it
     * is not numeric. The reply is always 200. A null scheme from the manager is reported as
     * {"success":"false"}, and on success name and id are added, for example
     * {"success":"true","name":"Ops","id":"7"}.
     */
    @Path("/create-scheme-from-project")
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    public Response createSchemeFromProject(CreateSchemeFromProjectBean createSchemeFromProjectBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        RoleScheme roleScheme = projectRoleTemplateManager.createSchemeFromProject(createSchemeFromProjectBean.name, Long.parseLong(createSchemeFromProjectBean.pid));
        Map<String, String> status = new HashMap<String, String>();
        // Every value in the map is a string, so success is "true" or "false" rather than a JSON
        // boolean.
        status.put("success", new Boolean(roleScheme != null).toString());
        if (roleScheme != null) {
            status.put("name", roleScheme.getName());
            status.put("id", new Integer(roleScheme.getID()).toString());
        }
        return Response.ok(status).build();

    }

}
