/*
 * Serves admin-only JSON REST endpoints under /issues/templates to list, create, read, rename and
 * delete issue templates. Every handler first requires a logged-in user who holds the ADMINISTER
 * permission and answers a bare 401 otherwise. Only after that check does it hand the storage work
 * to IssueTemplateManager. Each reply maps the stored IssueTemplate through convertToBean, so
 * clients see only an id, a name and a description. Renaming loads the template by id, changes it
 * in memory and then persists it with saveTemplate.
 */
package com.norsabex.jira.projectcreator.rest.issues;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.rest.FieldHtmlFactory;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.norsabex.jira.projectcreator.ao.issues.IssueTemplate;
import com.norsabex.jira.projectcreator.ao.issues.IssueTemplateManager;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/issues")
public class IssueTemplateEndPoints {

    private final FieldManager fieldManager;
    private final IssueTemplateManager issueTemplateManager;
    private final FieldHtmlFactory fieldHtmlFactory;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final IssueManager issueManager;
    private final PermissionManager permissionManager;

    public IssueTemplateEndPoints(final FieldManager fieldManager, final IssueTemplateManager issueTemplateManager, final FieldHtmlFactory fieldHtmlFactory, final JiraAuthenticationContext jiraAuthenticationContext, final IssueManager issueManager, final PermissionManager permissionManager) {
        this.issueTemplateManager = issueTemplateManager;
        this.fieldManager = fieldManager;
        this.fieldHtmlFactory = fieldHtmlFactory;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.issueManager = issueManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Returns every stored template as a JSON array, in the order the manager yields them.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/templates")
    public Response getAllTemplates() {
        // A missing user and a user without ADMINISTER both get the same 401 with no body, so a
        // client cannot tell the two cases apart.
        User user = this.jiraAuthenticationContext.getLoggedInUser();
        if (user == null) {
            return Response.status(401).build();
        } else if (!this.permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        List<IssueTemplateBean> issueTemplateBeans = new ArrayList<IssueTemplateBean>();

        // An empty store gives an empty array with status 200.
        List<IssueTemplate> templates = this.issueTemplateManager.getAllTemplates();

        for (IssueTemplate template : templates) {
            issueTemplateBeans.add(convertToBean(template));
        }

        return Response.ok(issueTemplateBeans).build();
    }

    /**
     * Creates a template from the request body and replies with the stored result, including the
     * id the manager assigned.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/templates")
    public Response createTemplate(final IssueTemplateBean issueTemplateBean) {
        User user = this.jiraAuthenticationContext.getLoggedInUser();
        if (user == null) {
            return Response.status(401).build();
        } else if (!this.permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        // Only the name is read from the body; any id or description it carries is ignored.
        IssueTemplate template = this.issueTemplateManager.createTemplate(issueTemplateBean.getName());

        return Response.ok(convertToBean(template)).build();
    }

    /**
     * The id comes from the URL path and is passed unchanged to the manager for lookup.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/templates/{id}")
    public Response getThisTemplate(@PathParam("id") final Integer id) {
        User user = this.jiraAuthenticationContext.getLoggedInUser();
        if (user == null) {
            return Response.status(401).build();
        } else if (!this.permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        IssueTemplate template = this.issueTemplateManager.getThisTemplate(id);

        return Response.ok(convertToBean(template)).build();
    }

    /**
     * Acts as a partial update that can change only the template's name.
     */
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/templates/{id}")
    public Response updateThisTemplate(@PathParam("id") final Integer id, final IssueTemplateBean issueTemplateBean) {
        User user = this.jiraAuthenticationContext.getLoggedInUser();
        if (user == null) {
            return Response.status(401).build();
        } else if (!this.permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        IssueTemplate template = this.issueTemplateManager.getThisTemplate(id);

        // A null name leaves the stored name as it was, so a body such as {} still returns 200
        // with the current template.
        if (issueTemplateBean.getName() != null) {
            template.setName(issueTemplateBean.getName());
        }

        // Saving is needed because setName changes only the in-memory object; the save runs even
        // when the name was not changed.
        this.issueTemplateManager.saveTemplate(template);

        return Response.ok(convertToBean(template)).build();
    }

    /**
     * Deletes the template with the given id and replies with a bean built from that same object.
     */
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/templates/{id}")
    public Response deleteThisTemplate(@PathParam("id") final Integer id) {
        User user = this.jiraAuthenticationContext.getLoggedInUser();
        if (user == null) {
            return Response.status(401).build();
        } else if (!this.permissionManager.hasPermission(Permissions.ADMINISTER, user)) {
            return Response.status(401).build();
        }

        IssueTemplate template = this.issueTemplateManager.getThisTemplate(id);

        this.issueTemplateManager.deleteTemplate(template);

        // The reply is built from the object that was passed to deleteTemplate.
        return Response.ok(convertToBean(template)).build();
    }

    /**
     * Copies the template's name and ID into a new bean; the description is not taken from the
     * template but set to a constant.
     */
    private IssueTemplateBean convertToBean(final IssueTemplate template) {
        IssueTemplateBean issueTemplateBean = new IssueTemplateBean();

        issueTemplateBean.setName(template.getName());
        issueTemplateBean.setDescription("");
        issueTemplateBean.setId(template.getID());

        return issueTemplateBean;
    }

}
