/*
 * Serves an administrator-only REST API under /components for component schemes (called buckets by
 * the manager) and the template components inside them, plus building a scheme from an existing
 * project's components. Every handler first requires a logged-in user with the ADMINISTER
 * permission, answering 401 otherwise. It then parses numeric ids from the path, delegates to
 * ProjectComponentTemplateManager, and copies the stored entities into ProjectComponentBean and
 * ProjectComponentSchemeBean objects for the JSON response. Name validation failures return 400
 * with an ErrorResource keyed "name", and the delete handlers end by calling the matching list
 * handler, so the client gets back the refreshed collection.
 */
package com.norsabex.jira.projectcreator.rest.components;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.norsabex.jira.projectcreator.ao.ProjectComponent;
import com.norsabex.jira.projectcreator.ao.ProjectComponentScheme;
import com.norsabex.jira.projectcreator.ao.ProjectComponentTemplateManager;
import com.norsabex.jira.projectcreator.rest.CreateSchemeFromProjectBean;
import com.norsabex.jira.projectcreator.rest.ErrorResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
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
 * All routes below are relative to this prefix; scheme operations live under /schemes and
 * component operations under /component/{schemeId}.
 */
@Path ("/components")
public class ProjectComponentEndPoint {

    // Used only for debug tracing of create, update and get calls.
    Logger log = LoggerFactory.getLogger(ProjectComponentEndPoint.class);

    private final ProjectComponentTemplateManager projectComponentTemplateManager;
    private final PermissionManager permissionManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final ProjectComponentManager projectComponentManager;

    // The class builds none of its collaborators; all four are supplied through this constructor
    // and kept for the life of the resource.
    public ProjectComponentEndPoint(ProjectComponentTemplateManager projectComponentTemplateManager, PermissionManager permissionManager, JiraAuthenticationContext jiraAuthenticationContext, ProjectComponentManager projectComponentManager){
        this.projectComponentTemplateManager = projectComponentTemplateManager;
        this.permissionManager = permissionManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.projectComponentManager = projectComponentManager;
    }

    @Path ("/schemes")
    @GET
    @Produces ({MediaType.APPLICATION_JSON})
    public Response getAllProjectSchemes() {

        // A null user means the request is anonymous; this is checked first because the permission
        // lookup below needs a user to test.
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(401).build();
        }
        // A logged-in user who is not an administrator also gets 401, not 403, so callers cannot
        // tell the two cases apart by status.
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        List<ProjectComponentSchemeBean> data = new ArrayList<ProjectComponentSchemeBean>();
        // Each scheme is flattened together with its components into a nested bean. With no
        // schemes stored, the loop does not run and the response is 200 with an empty JSON array.
        for (ProjectComponentScheme projectComponentScheme : projectComponentTemplateManager.getBucketList()) {
            List<ProjectComponentBean> projectComponents = new ArrayList<ProjectComponentBean>();
            for (ProjectComponent projectComponent : projectComponentScheme.getProjectComponents()) {
                projectComponents.add(new ProjectComponentBean(projectComponent.getID(), projectComponent.getName(),
                        projectComponent.getDescription()));
            }
            ProjectComponentSchemeBean projectComponentSchemeBean = new ProjectComponentSchemeBean(projectComponentScheme.getID(),
                    projectComponentScheme.getName(), projectComponents);
            data.add(projectComponentSchemeBean);
        }

        return Response.ok(data).build();
    }

    @Path ("/schemes")
    @POST
    @Produces ({MediaType.APPLICATION_JSON})
    public Response createNewScheme(ProjectComponentSchemeBean projectComponentScheme) {

        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        log.debug("Creating a new bucket");
        // Only null and the exact empty string are rejected, so a name made only of spaces passes
        // this check and goes on to the uniqueness test.
        if (projectComponentScheme.getName() == null || projectComponentScheme.getName().equals("")) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name cannot be empty");
            return Response.status(400).entity(errorResource).build();
        }
        // A false result from the manager means the name is taken, which is reported as a 400
        // rather than creating a duplicate.
        if (!projectComponentTemplateManager.verifySchemeName(projectComponentScheme.getName())) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name is already being used");
            return Response.status(400).entity(errorResource).build();
        }

        ProjectComponentScheme projectComponentBucket = projectComponentTemplateManager.createNewProjectComponentBucket
                (projectComponentScheme.getName());

        // The response uses the two-argument bean constructor, so it carries the new scheme's id
        // and name but no component list.
        return Response.ok(new ProjectComponentSchemeBean(projectComponentBucket.getID(),
                projectComponentBucket.getName())).build();
    }

    @Path ("/schemes/{id}")
    @DELETE
    @Produces ({MediaType.APPLICATION_JSON})
    public Response deleteProjectComponentScheme(@PathParam("id") String idString) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // A non-numeric id makes parseInt throw NumberFormatException, which this method does not
        // catch.
        int id = Integer.parseInt(idString);
        projectComponentTemplateManager.deleteProjectComponentBucket(id);
        // Reuses the list handler, which repeats the permission check and returns every remaining
        // scheme after the deletion.
        return getAllProjectSchemes();
    }

    @Path ("/schemes/{id}")
    @PUT
    @Produces ({MediaType.APPLICATION_JSON})
    public Response updateProjectComponentScheme(@PathParam("id") String idStr, ProjectComponentSchemeBean projectComponentSchemeBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // Same name rules as creation: null or empty is rejected before the uniqueness lookup.
        if (projectComponentSchemeBean.getName() == null || projectComponentSchemeBean.getName().equals("")) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name cannot be empty");
            return Response.status(400).entity(errorResource).build();
        }
        // The uniqueness check also runs when the submitted name equals the scheme's current name;
        // the component update below is the only handler that skips it for an unchanged name.
        if (!projectComponentTemplateManager.verifySchemeName(projectComponentSchemeBean.getName())) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name is already being used");
            return Response.status(400).entity(errorResource).build();
        }

        // The id is parsed only after the name checks, so a request with both a bad name and a
        // malformed id gets the 400 name error.
        int id = Integer.parseInt(idStr);

        // The stored entity is loaded, renamed in memory, and then handed back to the manager to
        // persist; skipping the update call would leave the change unsaved.
        ProjectComponentScheme projectComponentScheme = projectComponentTemplateManager.getThisProjectComponentBucket(id);

        projectComponentScheme.setName(projectComponentSchemeBean.getName());

        projectComponentTemplateManager.updateProjectComponentBucket(projectComponentScheme);

        List<ProjectComponentBean> projectComponents = new ArrayList<ProjectComponentBean>();
        for (ProjectComponent projectComponent : projectComponentScheme.getProjectComponents()) {
            projectComponents.add(new ProjectComponentBean(projectComponent.getID(), projectComponent.getName(),
                    projectComponent.getDescription()));
        }
        // The request bean is returned with its component list filled in directly; its id field
        // keeps whatever value the client sent and is not replaced by the path id.
        projectComponentSchemeBean.projectComponents = projectComponents;

        return Response.ok(projectComponentSchemeBean).build();
    }

    // Unlike the other GET handlers, this one declares no @Produces type, and it returns the
    // scheme's id and name without its components.
    @Path ("/schemes/{id}")
    @GET
    public Response getThisComponentScheme(@PathParam("id") final String idStr) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        int id = Integer.parseInt(idStr);

        ProjectComponentScheme projectComponentScheme = projectComponentTemplateManager.getThisProjectComponentBucket(id);


        ProjectComponentSchemeBean projectComponentSchemeBean = new ProjectComponentSchemeBean(projectComponentScheme.getID(),
                projectComponentScheme.getName());

        return Response.ok(projectComponentSchemeBean).build();
    }

    // Components

    @Path ("/component/{id}")
    @GET
    @Produces ({MediaType.APPLICATION_JSON})
    public Response getAllComponentsForBucket(@PathParam("id") final String idStr) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        int id = Integer.parseInt(idStr);

        List<ProjectComponentBean> data = new ArrayList<ProjectComponentBean>();
        // The path id here is a scheme id; each component stored in that scheme is copied into a
        // bean in stored order.
        for (ProjectComponent projectComponent : projectComponentTemplateManager.getThisProjectComponentBucket(id).getProjectComponents()) {
            data.add(new ProjectComponentBean(projectComponent.getID(), projectComponent.getName(),
                    projectComponent.getDescription()));
        }

        return Response.ok(data).build();
    }


    @Path ("/component/{id}")
    @POST
    @Produces ({MediaType.APPLICATION_JSON})
    public Response createNewComponentForBucket(@PathParam("id") final String idStr, ProjectComponentBean projectComponentBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // The id names the scheme that will own the new component, and the duplicate check below
        // is scoped to that same scheme.
        int id = Integer.parseInt(idStr);

        if (projectComponentBean.getName() == null || projectComponentBean.getName().equals("")) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name cannot be empty");
            return Response.status(400).entity(errorResource).build();
        }
        if (!projectComponentTemplateManager.verifyComponentName(id, projectComponentBean.getName())) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name is already being used");
            return Response.status(400).entity(errorResource).build();
        }

        log.debug("create");
        // The third argument is passed as null; the name and description come from the request,
        // and the scheme id links the component to its bucket.
        ProjectComponent projectComponent = projectComponentTemplateManager.createNewComponent(projectComponentBean.getName(),
                projectComponentBean.getDescription(), null, id);

        return Response.ok(new ProjectComponentBean(projectComponent.getID(), projectComponent.getName(),
                projectComponent.getDescription())).build();
    }


    @Path ("/component/{id}/{componentId}")
    @DELETE
    @Produces ({MediaType.APPLICATION_JSON})
    public Response deleteComponent(@PathParam("id") String idStr, @PathParam("componentId") String componentId) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // Only componentId selects what is deleted; the scheme id from the path is used afterwards
        // just to list that scheme's remaining components.
        int id = Integer.parseInt(componentId);
        projectComponentTemplateManager.deleteComponent(id);
        return getAllComponentsForBucket(idStr);
    }

    @Path ("/component/{id}/{componentId}")
    @PUT
    @Produces ({MediaType.APPLICATION_JSON})
    public Response updateComponentForBucket(@PathParam("id") String idStr, @PathParam("componentId") String componentIdStr, ProjectComponentBean projectComponentBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // A null name means "keep the current name" in this partial update, so only an explicit
        // empty string is rejected.
        if (projectComponentBean.getName() != null && projectComponentBean.getName().equals("")) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name cannot be empty");
            return Response.status(400).entity(errorResource).build();
        }

        // The component to update is taken from the path; the id inside the request body is only
        // written to the log.
        int id = Integer.parseInt(componentIdStr);

        log.debug(String.format("Updating %s with %s %s",projectComponentBean.getId(), projectComponentBean.getName(),
                projectComponentBean.getDescription()));

        ProjectComponent previousComponent = null;
        // The component must be found inside the scheme named in the path. For example, PUT
        // /component/3/17 where component 17 belongs to scheme 4 leaves previousComponent null and
        // yields a 500 below.
        for (ProjectComponent projectComponent : projectComponentTemplateManager.getThisProjectComponentBucket(Integer.parseInt(idStr)).getProjectComponents()) {
            if (projectComponent.getID() == Long.parseLong(componentIdStr)) {
                previousComponent = projectComponent;
            }
        }
        if (previousComponent == null) {
            // A component outside the scheme yields a bare 500 here, while the single-component
            // GET answers 404 for the same case.
            return Response.serverError().build();
        }

        // The duplicate check is skipped when the new name matches the old one ignoring case, so
        // renaming "Backend" to "backend" never calls verifyComponentName and cannot be rejected
        // as already in use.
        if (projectComponentBean.getName() != null && !projectComponentBean.getName().equalsIgnoreCase(previousComponent.getName())
                && !projectComponentTemplateManager.verifyComponentName(Integer.parseInt(idStr), projectComponentBean.getName())) {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name is already being used");
            return Response.status(400).entity(errorResource).build();
        }

        // Starts from the stored values and overrides only the fields the client sent. For
        // example, a body of {"description":"x"} keeps the old name and replaces just the
        // description.
        String componentName = previousComponent.getName();
        String componentDescription = previousComponent.getDescription();

        if (projectComponentBean.getDescription() != null) {
            componentDescription = projectComponentBean.getDescription();
        }
        if (projectComponentBean.getName() != null) {
            componentName = projectComponentBean.getName();
        }

        // The returned bean is built from the entity the manager hands back after the update, not
        // from the request fields.
        ProjectComponent projectComponent = projectComponentTemplateManager.updateComponent(id, componentName, componentDescription, null);
        return Response.ok(new ProjectComponentBean(projectComponent.getID(), projectComponent.getName(),                 projectComponent.getDescription())).build();
    }

    

    @Path ("/component/{id}/{componentId}")
    @GET
    public Response getSingleComponent(@PathParam("id") final String idStr, @PathParam("componentId") final String componentIdStr) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // The path id selects the scheme; the component id is compared against each member while
        // scanning that scheme's components.
        int id = Integer.parseInt(idStr);

        log.debug("get");

        for (ProjectComponent projectComponent : projectComponentTemplateManager.getThisProjectComponentBucket(id).getProjectComponents()) {
            if (projectComponent.getID() == Long.parseLong(componentIdStr)) {
                return Response.ok(new ProjectComponentBean(projectComponent.getID(), projectComponent.getName(),
                        projectComponent.getDescription())).build();
            }
        }

        // Reached only when no component in the scheme has the requested id.
        return Response.status(404).build();
    }


    @Path ("/create-scheme-from-project")
    @POST
    @Produces ({MediaType.APPLICATION_JSON})
    public Response createSchemeFromProject(CreateSchemeFromProjectBean createSchemeFromProjectBean) {

        User user = jiraAuthenticationContext.getLoggedInUser();
        
        if (user == null) {
            return Response.status(401).build();
        }
        if (! permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // pid is parsed as a long, so a missing or non-numeric pid throws here; a null result from
        // the manager is treated as a failed creation.
        ProjectComponentScheme projectComponentScheme = projectComponentTemplateManager.createSchemeFromProject(createSchemeFromProjectBean.name, Long.parseLong(createSchemeFromProjectBean.pid));
        Map <String,String> status = new HashMap<String, String>();
        // The response is always 200, with "success" set to "true" or "false" as a string, so
        // callers must read that field rather than the status code.
        status.put("success", new Boolean(projectComponentScheme != null).toString());
        if (projectComponentScheme != null) {
            status.put("name", projectComponentScheme.getName());
            // The id is sent as a string, like every other value in this map.
            status.put("id", new Integer(projectComponentScheme.getID()).toString());
        }
        return Response.ok(status).build();
    }

}
