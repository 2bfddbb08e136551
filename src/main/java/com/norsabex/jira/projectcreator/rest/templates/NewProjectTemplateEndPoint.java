/*
 * Serves admin-only REST resources under /new-template for project templates: listing, creating,
 * reading, updating and deleting them, cloning one, building one from an existing project, listing
 * the projects created from one, and rendering the HTML of its edit form. Each resource first
 * resolves the logged-in user and answers 401 when there is none or the user lacks global
 * administer permission. It then passes storage work to ProjectTemplateService and turns the
 * results into ProjectTemplateBean objects or string maps. The edit form collects schemes, groups,
 * categories and assignee options from Jira managers into one context and renders
 * templates-edit.vm with it. The endpoint itself is in that context, so the template can call
 * isCategorySelected.
 */
package com.norsabex.jira.projectcreator.rest.templates;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectAssigneeTypes;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.norsabex.jira.projectcreator.ao.ProjectComponentTemplateManager;
import com.norsabex.jira.projectcreator.ao.ProjectCreated;
import com.norsabex.jira.projectcreator.ao.ProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;
import com.norsabex.jira.projectcreator.ao.ProjectVersionTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.ProjectRoleTemplateManager;
import com.norsabex.jira.projectcreator.dao.AssigneeType;
import com.norsabex.jira.projectcreator.rest.CreateSchemeFromProjectBean;
import com.norsabex.jira.projectcreator.rest.ErrorResource;

import java.io.IOException;
import java.io.StringWriter;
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
 * Every resource path below is relative to this prefix; for example, the list resource answers GET
 * /new-template/template.
 */
@Path ("/new-template")
public class NewProjectTemplateEndPoint
{
    private final Logger logger = LoggerFactory.getLogger(NewProjectTemplateEndPoint.class);

    private final ProjectTemplateService projectTemplateService;

    private final JiraAuthenticationContext jiraAuthenticationContext;

    private final PermissionManager permissionManager;

    private final TemplateRenderer templateRenderer;

    private final ProjectRoleTemplateManager projectRoleTemplateManager;

    private final ProjectComponentTemplateManager projectComponentTemplateManager;

    private final WorkflowSchemeManager workflowSchemeManager;

    private final PermissionSchemeManager permissionSchemeManager;

    private final NotificationSchemeManager notificationSchemeManager;

    private final IssueTypeSchemeManager issueTypeSchemeManager;

    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;

    private final ApplicationProperties applicationProperties;

    private final ProjectManager projectManager;

    private final FieldLayoutManager fieldLayoutManager;

    private final GroupManager groupManager;

    private final ProjectVersionTemplateManager projectVersionTemplateManager;

    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    private static final Logger log = LoggerFactory.getLogger(NewProjectTemplateEndPoint.class);

    // Stores each collaborator in a final field. The endpoint keeps no other per-request state, so
    // every method reads only its arguments and these services.
    public NewProjectTemplateEndPoint(
            ProjectTemplateService projectTemplateService,
            JiraAuthenticationContext jiraAuthenticationContext,
            PermissionManager permissionManager,
            TemplateRenderer templateRenderer,
            ProjectRoleTemplateManager projectRoleTemplateManager,
            ProjectComponentTemplateManager projectComponentTemplateManager,
            WorkflowSchemeManager workflowSchemeManager,
            PermissionSchemeManager permissionSchemeManager,
            NotificationSchemeManager notificationSchemeManager,
            IssueTypeSchemeManager issueTypeSchemeManager,
            IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
            ApplicationProperties applicationProperties,
            ProjectManager projectManager,
            FieldLayoutManager fieldLayoutManager,
            GroupManager groupManager,
            ProjectVersionTemplateManager projectVersionTemplateManager,
            IssueSecuritySchemeManager issueSecuritySchemeManager)
    {
        this.projectTemplateService = projectTemplateService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.permissionManager = permissionManager;
        this.templateRenderer = templateRenderer;
        this.projectComponentTemplateManager = projectComponentTemplateManager;
        this.projectRoleTemplateManager = projectRoleTemplateManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.applicationProperties = applicationProperties;
        this.projectManager = projectManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.groupManager = groupManager;
        this.projectVersionTemplateManager = projectVersionTemplateManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
    }

    @Path ("/template")
    @GET
    @Produces (MediaType.APPLICATION_JSON)
    public Response fetchAllProjectTemplates()
    {
        // Every resource repeats this guard. A missing user and a user without the global
        // ADMINISTER permission both get 401, so a client cannot tell the two cases apart by
        // status.
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        // Each stored template becomes one bean. The order of the response follows the order the
        // service returns.
        List<ProjectTemplate> projectTemplateList = projectTemplateService.getAllProjectTemplates();
        List<ProjectTemplateBean> projectTemplates = new ArrayList<ProjectTemplateBean>();

        for (ProjectTemplate projectTemplate : projectTemplateList)
        {
            // The bean constructor takes name, description and id in that order.
            ProjectTemplateBean projectTemplateBean = new ProjectTemplateBean(projectTemplate.getName(), projectTemplate.getDescription(), projectTemplate.getID());

            // This makes one count query per template, so listing n templates costs n extra
            // service calls after the initial fetch.
            projectTemplateBean.setNumberOfProjects(projectTemplateService.getNumProjectCreationsForTemplate(projectTemplate.getID()));

            projectTemplates.add(projectTemplateBean);
        }

        return Response.ok(projectTemplates).build();
    }

    @Path ("/template/{key}")
    @DELETE
    @Produces (MediaType.APPLICATION_JSON)
    public Response deleteTemplate(
            @PathParam ("key") String key)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        // Integer.parseInt throws NumberFormatException when the key is not a decimal integer, so
        // a request such as DELETE /template/abc never reaches the service. Otherwise the response
        // is 200 with no body, whatever the service did with the id.
        projectTemplateService.deleteTemplate(Integer.parseInt(key));

        return Response.ok().build();
    }

    @Path ("/template")
    @POST
    @Produces (MediaType.APPLICATION_JSON)
    public Response createNewTemplate(
            ProjectTemplateBean projectTemplateBean)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        // A name is required on create: null and "" both give 400 with an error keyed "name". A
        // name made only of spaces is not empty, so it passes.
        if ((projectTemplateBean.getName() == null) || projectTemplateBean.getName().isEmpty())
        {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name can't be empty");

            return Response.status(400).entity(errorResource).build();
        }

        if ((projectTemplateBean.getDescription() != null) && (projectTemplateBean.getDescription().length() > 199))
        {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("description", "Description cannot be longer than 200 characters");

            return Response.status(400).entity(errorResource).build();
        }

        // The scan compares names exactly and case-sensitively against every stored template.
        // "Alpha" and "alpha" can therefore coexist, but a second "Alpha" is refused.
        boolean doesNameExist = false;

        for (ProjectTemplate projectTemplate : projectTemplateService.getAllProjectTemplates())
            if (projectTemplate.getName().equals(projectTemplateBean.getName()))
                doesNameExist = true;

        if (doesNameExist)
        {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Template name already in use");

            return Response.status(400).entity(errorResource).build();
        }

        // The service creates the template from its name alone. The description is set afterwards
        // and saved by a second call, so both calls are needed for the description to be stored.
        ProjectTemplate template = projectTemplateService.createNewTemplate(projectTemplateBean.getName());
        template.setDescription(projectTemplateBean.getDescription());
        projectTemplateService.updateTemplate(template);

        // The client sends -1 as the id of an unsaved template, and it is replaced here by the id
        // just stored. Any other client-supplied id is echoed back unchanged in the response.
        if (projectTemplateBean.getId() == -1)
            projectTemplateBean.setId(template.getID());

        // A new template normally has no creations yet, but the count still comes from the service
        // rather than being assumed to be zero.
        projectTemplateBean.setNumberOfProjects(projectTemplateService.getNumProjectCreationsForTemplate(template.getID()));

        return Response.ok(projectTemplateBean).build();
    }

    @Path ("/template/{key}")
    @GET
    @Produces (MediaType.APPLICATION_JSON)
    public Response getTemplate(
            @PathParam ("key") Integer key)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        // An id with no stored template gives 404 rather than an empty bean.
        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(key);

        if (projectTemplate == null)
            return Response.status(404).build();

        ProjectTemplateBean projectTemplateBean = new ProjectTemplateBean();
        projectTemplateBean.setDescription(projectTemplate.getDescription());
        projectTemplateBean.setId(projectTemplate.getID());
        projectTemplateBean.setNumberOfProjects(projectTemplateService.getNumProjectCreationsForTemplate(projectTemplate.getID()));
        projectTemplateBean.setName(projectTemplate.getName());

        return Response.ok(projectTemplateBean).build();
    }

    @Path ("/template/{key}")
    @PUT
    @Produces (MediaType.APPLICATION_JSON)
    public Response updateTemplate(
            @PathParam ("key") Integer key,
            ProjectTemplateBean projectTemplateBean)
    {
        // Update is a partial change: a null name or a null description leaves the stored value as
        // it is.
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();


        // An explicit empty name is refused, unlike a null name, which means "keep the current
        // one".
        if ((projectTemplateBean.getName() != null) && projectTemplateBean.getName().equals(""))
        {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Name can't be empty");

            return Response.status(400).entity(errorResource).build();
        }

        if ((projectTemplateBean.getDescription() != null) && (projectTemplateBean.getDescription().length() > 199))
        {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("description", "Description cannot be longer than 200 characters");

            return Response.status(400).entity(errorResource).build();
        }

        boolean doesNameExist = false;

        // The template being updated is excluded by id, so saving it under its own name passes. A
        // null name never matches, because equals(null) is false. For example, renaming template 4
        // to a name that template 7 holds gives 400 "Duplicate name".
        for (ProjectTemplate projectTemplate : projectTemplateService.getAllProjectTemplates())
            if (projectTemplate.getName().equals(projectTemplateBean.getName()) && projectTemplate.getID() != key)
                doesNameExist = true;

        if (doesNameExist)
        {
            ErrorResource errorResource = new ErrorResource();
            errorResource.addError("name", "Duplicate name");

            return Response.status(400).entity(errorResource).build();
        }

        // The lookup comes after validation, so an unknown key with an invalid body gets 400, not
        // 404.
        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(key);

        if (projectTemplate == null)
            return Response.status(404).build();

        // The bean's id is filled here, but the response below is built afresh by getTemplate, not
        // from this bean.
        if (projectTemplateBean.getId() == -1)
        {
            projectTemplateBean.setId(projectTemplate.getID());
        }

        if (projectTemplateBean.getDescription() != null)
        {
            projectTemplate.setDescription(projectTemplateBean.getDescription());
        }

        if (projectTemplateBean.getName() != null)
        {
            projectTemplate.setName(projectTemplateBean.getName());
        }

        projectTemplateService.updateTemplate(projectTemplate);

        // Re-reading through getTemplate returns the stored state in the same shape as a GET. It
        // also runs the user and permission check a second time.
        return getTemplate(projectTemplate.getID());
    }

    @Path ("/editing-html/{id}")
    @GET
    @Produces (MediaType.APPLICATION_JSON)
    public Response getEditHtml(
            @PathParam ("id") Integer id)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(id);


        if (projectTemplate == null)
            return Response.status(404).build();

        // The response map carries two entries: "title", the template name, and "html", the
        // rendered edit form.
        Map<String, String> retMap = new HashMap<String, String>();
        Map<String, Object> context = new HashMap<String, Object>();

        // Each context key below is a name the template refers to; renaming a key here breaks the
        // lookup of the same name in templates-edit.vm.
        context.put("template", projectTemplate);
        context.put("workflows", workflowSchemeManager.getSchemeObjects());
        context.put("notifications", notificationSchemeManager.getSchemeObjects());
        context.put("permissions", permissionSchemeManager.getSchemeObjects());
        // The screen schemes are copied into a new ArrayList before being handed to the renderer.
        context.put("screens", new ArrayList<>(issueTypeScreenSchemeManager.getIssueTypeScreenSchemes()));
        context.put("issueTypes", issueTypeSchemeManager.getAllSchemes());

        // The option list is ordered: "unassigned" comes first and only when the application
        // option allowing unassigned issues is on, while "project lead" is always present. With
        // the option off, the list holds exactly one entry.
        List<AssigneeType> list = new ArrayList<AssigneeType>();
        if (applicationProperties.getOption(APKeys.JIRA_OPTION_ALLOWUNASSIGNED))
        {
            list.add(new AssigneeType(ProjectAssigneeTypes.getPrettyAssigneeType(ProjectAssigneeTypes.UNASSIGNED), ProjectAssigneeTypes.UNASSIGNED));
        }
        list.add(new AssigneeType(ProjectAssigneeTypes.getPrettyAssigneeType(ProjectAssigneeTypes.PROJECT_LEAD), ProjectAssigneeTypes.PROJECT_LEAD));

        context.put("assigneeTypes", list);
        // Putting the endpoint itself in the context makes its public methods, such as
        // isCategorySelected, callable from the template.
        context.put("action", this);
        // The full template list is passed as well as the template being edited.
        context.put("allProjectTemplates", projectTemplateService.getAllProjectTemplates());
        context.put("projectCategories", new ArrayList<>(projectManager.getAllProjectCategories()));

        if (fieldLayoutManager.getFieldLayoutSchemes().size() == 0)
        {
            context.put("fieldLayouts", null);
        }

        context.put("fieldLayouts", fieldLayoutManager.getFieldLayoutSchemes());

        // Only group names go to the template, not the Group objects.
        List<String> groupNames = new ArrayList<String>();

        for (Group group : groupManager.getAllGroups())
        {
            groupNames.add(group.getName());
        }

        context.put("groups", groupNames);
        // Component buckets, version schemes, role schemes and issue security schemes come from
        // this plugin's own managers or Jira's, and fill the remaining form choices.
        context.put("projectComponentBuckets", projectComponentTemplateManager.getBucketList());
        context.put("projectVersionSchemes", projectVersionTemplateManager.getSchemes());
        context.put("projectRoleSchemes", projectRoleTemplateManager.getAllSchemes());
        context.put("issueSecuritySchemes", issueSecuritySchemeManager.getSchemeObjects());

        StringWriter stringWriter = new StringWriter();

        // On IOException the stack trace is printed and the method still returns 200, with "html"
        // holding whatever was written before the failure; that text may be empty.
        try
        {
            templateRenderer.render("/templates/admin/templates-edit.vm", context, stringWriter);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        retMap.put("title", projectTemplate.getName());
        retMap.put("html", stringWriter.toString());

        return Response.ok(retMap).build();
    }

    @Path ("/create-scheme-from-project")
    @POST
    public Response createSchemeFromProject(
            CreateSchemeFromProjectBean createSchemeFromProjectBean)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
        {
            return Response.status(401).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
        {
            return Response.status(401).build();
        }

        // Here pid is the id of a Jira project and is read as a long. Long.parseLong throws
        // NumberFormatException on a non-numeric value, and an unknown project gives 404.
        Project project = projectManager.getProjectObj(Long.parseLong(createSchemeFromProjectBean.pid));

        if (project == null)
        {
            return Response.status(404).build();
        }

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
        {
            return Response.status(401).build();
        }

        // The service builds a new template from the project's configuration under the requested
        // name. A null result counts as failure.
        ProjectTemplate clonedProjectTemplate = projectTemplateService.createTemplateFromProject(createSchemeFromProjectBean.name, Long.parseLong(createSchemeFromProjectBean.pid));

        Map<String, String> status = new HashMap<String, String>();
        // "success" is the string "true" or "false". Both outcomes return 200, so the client must
        // read this field rather than the status.
        status.put("success", new Boolean(clonedProjectTemplate != null).toString());

        if (clonedProjectTemplate != null)
        {
            // "name" is the source project's name, not the name given to the new template. "id" is
            // the new template's id.
            status.put("name", project.getName());
            status.put("id", new Integer(clonedProjectTemplate.getID()).toString());
        }

        return Response.ok(status).build();
    }

    @Path ("/clone-scheme-from-template")
    @Produces ({MediaType.APPLICATION_JSON})
    @POST
    public Response cloneScheme(
            CreateSchemeFromProjectBean createSchemeFromProjectBean)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        // In this resource the pid field carries a template id, not a project id, and it is parsed
        // as an int. The template must exist, or the response is 404.
        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(Integer.parseInt(createSchemeFromProjectBean.pid));

        if (projectTemplate == null)
            return Response.status(404).build();

        // The clone gets the requested name. Its result is reported the same way as in
        // createSchemeFromProject.
        ProjectTemplate clonedProjectTemplate = projectTemplateService.cloneTemplate(createSchemeFromProjectBean.name, Integer.parseInt(createSchemeFromProjectBean.pid));


        Map<String, String> status = new HashMap<String, String>();
        status.put("success", new Boolean(clonedProjectTemplate != null).toString());

        if (clonedProjectTemplate != null)
        {
            // "name" here is the source template's name. "id" is the clone's id.
            status.put("name", projectTemplate.getName());
            status.put("id", new Integer(clonedProjectTemplate.getID()).toString());
        }

        return Response.ok(status).build();
    }

    @Path ("/get-projects-created/{templateId}")
    @Produces ({MediaType.APPLICATION_JSON})
    @GET
    public Response getProjectsCreated(
            @PathParam ("templateId") Integer templateId)
    {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null)
            return Response.status(401).build();

        if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
            return Response.status(401).build();

        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(templateId);

        if (projectTemplate == null)
            return Response.status(404).build();

        // Each entry is a map with "key" and "name" for one project created from the template.
        List<Map<String, String>> entries = new ArrayList<Map<String, String>>();

        // Creation records whose project no longer exists are skipped, because getProjectObj
        // returns null for them. For that reason this list can be shorter than the count reported
        // by the list and read resources.
        for (ProjectCreated projectCreated : projectTemplateService.getAllProjectCreationsForTemplate(templateId))
        {
            Map<String, String> item = new HashMap<String, String>();
            Project project = projectManager.getProjectObj(projectCreated.getPid());

            if ((project != null))
            {
                item.put("key", project.getKey());
                item.put("name", project.getName());

                entries.add(item);
            }
        }

        return Response.ok(entries).build();
    }

    // Checks whether the category id is one of the entries in a comma-separated list of ids.
    public boolean isCategorySelected(Long projectCategoryId, String values)
    {
        if (values == null)
            return false;

        if (projectCategoryId == null)
            return false;

        // The debug line also logs whether the list equals the id exactly, which is the
        // single-value case below.
        log.debug(String.format(" value: %s id: %s - %s", values, projectCategoryId, values.equals(projectCategoryId.toString())));

        if (values.equals(""))
            return false;

        // The three checks match the id as a whole entry at the start, in the middle or at the
        // end, so a shared prefix does not count. For example, with "3,14,7", id 14 matches
        // ",14,". With "12,3", id 1 fails all three checks and returns false. Entries with spaces
        // after the commas, such as "3, 14", do not match.
        if (values.contains(","))
        {
            if (values.startsWith(projectCategoryId + ","))
                return true;
            else if (values.contains("," + projectCategoryId + ","))
                return true;
            else if (values.endsWith("," + projectCategoryId))
                return true;
        }
        else
        {
            // A list without commas is a single id, so it must equal the id exactly; "14" matches
            // 14 but not 1.
            if (values.equals(projectCategoryId.toString()))
                return true;
        }

        return false;
    }
}
