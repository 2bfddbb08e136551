/*
 * Exposes REST calls under /access that let a logged-in Jira administrator read, add to and remove
 * from two stored lists of group names held by ProjectTemplateService. The type path segment picks
 * the list: "create" selects the groups-with-rights list and any other value selects the
 * owner-users list. Each call checks the user and the ADMINISTER permission first. The add and
 * delete calls read the chosen list, build the changed list, write it back through the matching
 * setter, and then answer with a fresh read via fetchActiveGroups.
 */
package com.norsabex.jira.projectcreator.rest;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.util.UserUtil;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path ( "/access" )
public class ProjectTemplateAccessEndPoint
{
    private final JiraAuthenticationContext jiraAuthenticationContext;
    // Holds both group lists; every method here reads them through its getters and only the add
    // and delete calls write them back.
    private final ProjectTemplateService projectTemplateService;
    private final UserUtil                userUtil;
    private final PermissionManager       permissionManager;

    public ProjectTemplateAccessEndPoint( final JiraAuthenticationContext jiraAuthenticationContext,
            final ProjectTemplateService projectTemplateService, final UserUtil userUtil,
            final PermissionManager permissionManager )
    {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.userUtil = userUtil;
        this.permissionManager = permissionManager;
        this.projectTemplateService = projectTemplateService;
    }

    // Returns the selected list as JSON. It also serves as the shared response builder for the add
    // and delete calls after they store their changes.
    @Path ( "/list/{type}" )
    @GET
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response fetchActiveGroups( @PathParam ( "type" ) final String type )
    {
        final User user = jiraAuthenticationContext.getLoggedInUser();
        if ( user == null )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }
        // A missing user and a user without ADMINISTER both get the same 401 status, so callers
        // cannot tell the two cases apart.
        if ( !permissionManager.hasPermission( Permissions.ADMINISTER, user ) )
        {
            return Response.status( Status.UNAUTHORIZED ).build();
        }

        // Only the exact string "create" selects the rights list; "owner", "Create" or any other
        // value falls through to the owner-users list.
        if ( type.equals( "create" ) )
        {
            return Response.ok( projectTemplateService.getGroupsWithRights() ).build();
        }
        else
        {
            return Response.ok( projectTemplateService.getGroupOfOwnerUsers() ).build();
        }

    }

    @Path ( "/list/{type}" )
    @POST
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response addGroups( @PathParam ( "type" ) final String type,
            @FormParam ( "name" ) final String name )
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
        List<String> items;
        if ( type.equals( "create" ) )
        {
            items = projectTemplateService.getGroupsWithRights();

        }
        else
        {
            items = projectTemplateService.getGroupOfOwnerUsers();
        }
        boolean containsItem = false;
        // The scan does not stop at the first match; once containsItem is true it stays true, so
        // the result only says whether name appears anywhere.
        for ( final String n : items )
        {
            if ( n.equals( name ) )
            {
                containsItem = true;
            }
        }
        // Keeps names unique on add: with items [a, b], adding "b" stores [a, b] unchanged, while
        // adding "c" stores [a, b, c].
        if ( !containsItem )
        {
            items.add( name );
        }
        if ( type.equals( "create" ) )
        {
            projectTemplateService.setGroupsWithRights( items );
        }
        else
        {
            projectTemplateService.setGroupOfOwnerUsers( items );
        }
        return fetchActiveGroups( type );
    }

    @Path ( "/delete/{type}" )
    @POST
    @Produces ( { MediaType.APPLICATION_JSON } )
    public Response removeGroup( @PathParam ( "type" ) final String type,
            @FormParam ( "name" ) final String name )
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
        List<String> items;
        if ( type.equals( "create" ) )
        {
            items = projectTemplateService.getGroupsWithRights();

        }
        else
        {
            items = projectTemplateService.getGroupOfOwnerUsers();
        }

        // Builds a new list rather than removing in place, and drops every copy of name: [a, b, a]
        // minus "a" stores [b].
        final List<String> newList = new ArrayList<String>();

        for ( final String n : items )
        {
            // name is the receiver of equals here, so a missing name form field raises a
            // NullPointerException instead of removing anything.
            if ( !name.equals( n ) )
            {
                newList.add( n );
            }
        }

        if ( type.equals( "create" ) )
        {
            projectTemplateService.setGroupsWithRights( newList );

        }
        else
        {
            projectTemplateService.setGroupOfOwnerUsers( newList );
        }
        // Re-reads through the service, so the response shows the list as it was stored, not the
        // local newList.
        return fetchActiveGroups( type );
    }

}
