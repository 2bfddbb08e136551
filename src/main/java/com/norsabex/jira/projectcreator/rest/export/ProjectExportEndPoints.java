/*
 * Serves a GET at /export/template/{id} that returns an exported template as JSON. The handler
 * checks for a logged-in user, then administrator permission, then that the template exists. Only
 * after all three checks pass does it ask ImportExportManager for the export body. The
 * collaborators are supplied through the constructor and kept in final fields.
 */
package com.norsabex.jira.projectcreator.rest.export;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;
import com.norsabex.jira.projectcreator.importexport.ImportExportManager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path ("/export")
public class ProjectExportEndPoints {
    private final ImportExportManager importExportManager;
    private final ProjectTemplateService projectTemplateService;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final PermissionManager permissionManager;

    public ProjectExportEndPoints(ImportExportManager importExportManager, ProjectTemplateService projectTemplateService,
                                  JiraAuthenticationContext jiraAuthenticationContext, PermissionManager permissionManager) {
        this.importExportManager = importExportManager;
        this.projectTemplateService = projectTemplateService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.permissionManager = permissionManager;
    }

    // Anonymous callers and logged-in non-administrators both get 401. Because the 404 check runs
    // only after the permission checks pass, a non-administrator gets the same 401 whether or not
    // the id exists.
    @Path ("/template/{id}")
    @GET
    @Produces ({MediaType.APPLICATION_JSON})
    public Response exportProjectTemplate(@PathParam ("id") Integer id) {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(401).build();
        }
        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // This lookup result only decides the 404; the export body is then fetched separately by
        // the same id.
        if (projectTemplateService.getTemplate(id) == null) {
            return Response.status(404).build();
        }

        return Response.ok(importExportManager.exportProjectTemplate(id)).build();
    }
}
