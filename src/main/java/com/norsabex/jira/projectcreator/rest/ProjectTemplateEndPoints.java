/*
 * REST resource under /templates that lets a logged-in Jira administrator list, create, read,
 * update and delete project templates held by ProjectTemplateService. Every handler first resolves
 * the current user and checks the global ADMINISTER permission, then hands the work to the
 * template service. Scheme references on a template are stored as Long ids; reads flatten them to
 * strings in a map that is sent as JSON. The update handler ends by calling the read handler, so
 * PUT and GET return the same shape.
 */
package com.norsabex.jira.projectcreator.rest;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.norsabex.jira.projectcreator.ao.ProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;
import com.norsabex.jira.projectcreator.importexport.ImportExportManager;

import java.util.HashMap;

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
import javax.ws.rs.core.Response.Status;

@Path ( "/templates" )
public class ProjectTemplateEndPoints
{
    // Backing store for every endpoint; the int ids it hands out are the {key} path values the
    // other handlers parse back.
    private final ProjectTemplateService     projectTemplateService;
    private final ProjectManager             projectManager;
    private final ProjectService             projectService;
    private final PermissionSchemeManager    permissionSchemeManager;
    private final NotificationSchemeManager  notificationManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final WorkflowSchemeManager      workflowSchemeManager;
    private final AvatarManager              avatarManager;
    private final JiraAuthenticationContext  jiraAuthenticationContext;
    private final PermissionManager          permissionManager;
    private final ImportExportManager        importExportManager;

    // Keeps each supplied collaborator in a final field; nothing is looked up later, so these
    // references last for the life of the resource.
    public ProjectTemplateEndPoints( final ProjectTemplateService projectTemplateService,
            final ProjectManager projectManager, final ProjectService projectService,
            final PermissionSchemeManager permissionSchemeManager,
            final NotificationSchemeManager notificationManager,
            final IssueSecuritySchemeManager issueSecuritySchemeManager,
            final WorkflowSchemeManager workflowSchemeManager,
            final AvatarManager avatarManager,
            final JiraAuthenticationContext jiraAuthenticationContext,
            final PermissionManager permissionManager, final ImportExportManager importExportManager )
    {
        this.projectTemplateService = projectTemplateService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.projectManager = projectManager;
        this.projectService = projectService;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationManager = notificationManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.avatarManager = avatarManager;
        this.permissionManager = permissionManager;
        this.importExportManager = importExportManager;
    }

    @Path ( "/" )
    @GET
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response fetchAllProjectTemplates()
    {
        // A null user means an anonymous request. Both the anonymous case and a user without
        // ADMINISTER get 401, so a client cannot tell the two apart from the status.
        final User user = jiraAuthenticationContext.getLoggedInUser();
        if ( user == null )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        if ( !permissionManager.hasPermission( Permissions.ADMINISTER, user ) )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }

        // Maps each template id, as a decimal string, to its name; a template with id 3 named
        // "Dev" yields {"3":"Dev"}. Because this is a HashMap, entry order in the JSON is not
        // fixed, and two templates with the same id would leave only the last name.
        final HashMap<String, String> projectTemplateMap = new HashMap<String, String>();
        for ( final ProjectTemplate projectTemplate : projectTemplateService.getAllProjectTemplates() )
        {
            projectTemplateMap.put( Integer.toString( projectTemplate.getID() ), projectTemplate.getName() );
        }
        return Response.ok( projectTemplateMap ).build();
    }

    @Path ( "/{key}" )
    @DELETE
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response deleteTemplate( @PathParam ( "key" ) final String key )
    {
        final User user = jiraAuthenticationContext.getLoggedInUser();
        if ( user == null )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        if ( !permissionManager.hasPermission( Permissions.ADMINISTER, user ) )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        // A key that is not a decimal int makes parseInt throw before the service is called. The
        // 200 is sent without checking here whether a template with that id existed.
        projectTemplateService.deleteTemplate( Integer.parseInt( key ) );
        return Response.ok().build();
    }

    @Path ( "/" )
    @POST
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response createNewTemplate( @FormParam ( "name" ) final String name )
    {
        final User user = jiraAuthenticationContext.getLoggedInUser();
        if ( user == null )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        if ( !permissionManager.hasPermission( Permissions.ADMINISTER, user ) )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        // The body is just the new template's numeric id, which the client then uses as {key} for
        // GET, PUT and DELETE.
        final ProjectTemplate template = projectTemplateService.createNewTemplate( name );
        return Response.ok( template.getID() ).build();
    }

    @Path ( "/{key}" )
    @GET
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response getTemplate( @PathParam ( "key" ) final String key )
    {
        final User user = jiraAuthenticationContext.getLoggedInUser();
        if ( user == null )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        if ( !permissionManager.hasPermission( Permissions.ADMINISTER, user ) )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        final HashMap<String, String> data = new HashMap<String, String>();
        // Same key parsing as delete: a non-numeric key throws, while a numeric key with no
        // template gets 404.
        final ProjectTemplate projectTemplate = projectTemplateService.getTemplate( Integer.parseInt( key ) );
        if ( projectTemplate == null )
        {
            return Response.status( Status.NOT_FOUND ).build();
        }
        data.put( "name", projectTemplate.getName() );
        data.put( "id", Integer.toString( projectTemplate.getID() ) );
        // Only fields that are set appear in the map, so a fresh template has just name and id.
        // The keys "screen" and "permission" match the type values updateTemplate accepts, so a
        // client can send a key back unchanged as the type.
        if ( projectTemplate.getWorkflow() != null )
        {
            data.put( "workflow", projectTemplate.getWorkflow().toString() );
        }
        if ( projectTemplate.getNotification() != null )
        {
            data.put( "notification", projectTemplate.getNotification().toString() );
        }
        if ( projectTemplate.getScreens() != null )
        {
            data.put( "screen", projectTemplate.getScreens().toString() );
        }
        if ( projectTemplate.getPermissions() != null )
        {
            data.put( "permission", projectTemplate.getPermissions().toString() );
        }

        return Response.ok( data ).build();
    }

    @Path ( "/{key}" )
    @PUT
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response updateTemplate( @PathParam ( "key" ) final String key,
            @FormParam ( "type" ) final String type, @FormParam ( "value" ) final String value )
    {
        final User user = jiraAuthenticationContext.getLoggedInUser();
        if ( user == null )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        if ( !permissionManager.hasPermission( Permissions.ADMINISTER, user ) )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        // Looks the template up before changing anything, so a missing id returns 404 and nothing
        // is written.
        final ProjectTemplate projectTemplate = projectTemplateService.getTemplate( Integer.parseInt( key ) );
        if ( projectTemplate == null )
        {
            return Response.status( Status.NOT_FOUND ).build();
        }
        // The type string picks one field to change. Scheme fields parse value as a Long, for
        // example "10000" becomes 10000L, and a non-numeric value throws before anything is saved.
        // An unrecognised type matches no branch, so the template is saved unchanged, and a null
        // type throws on equals.
        if ( type.equals( "notification" ) )
        {
            projectTemplate.setNotification( new Long( value ) );
        }
        else if ( type.equals( "name" ) )
        {
            projectTemplate.setName( value );
        }
        else if ( type.equals( "workflow" ) )
        {
            projectTemplate.setWorkflow( new Long( value ) );
        }
        else if ( type.equals( "screen" ) )
        {
            projectTemplate.setScreens( new Long( value ) );
        }
        else if ( type.equals( "permission" ) )
        {
            projectTemplate.setPermissions( new Long( value ) );
        }

        // Saves first and then re-reads through getTemplate, which repeats the permission check
        // and the lookup, so the response shows the stored state in the same shape as a GET.
        projectTemplateService.updateTemplate( projectTemplate );
        return getTemplate( key );
    }
}
