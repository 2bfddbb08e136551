/*
 * Serves a REST resource under /create-templates that lists project templates, returns one
 * template's details with its category and owner choices, and creates a Jira project from a
 * template. Every endpoint first rejects anonymous users and users outside the rights groups
 * (allowedToCreateTemplate), then applies the template's group limit. createProject checks the
 * license, the key and the project data, and creates the project through ProjectService. It then
 * runs manipulateProject to apply the template's schemes, components, versions, role actors,
 * workflow, screens, issue types and field configuration, in that order. Finally it sets the
 * category, renders the next-steps web panels and registers the creation.
 */
package com.norsabex.jira.projectcreator.rest.create;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.context.manager.JiraContextTreeManager;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldConfigurationScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectAssigneeTypes;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.JiraKeyUtils;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.model.WebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.norsabex.jira.projectcreator.EffectiveTemplate;
import com.norsabex.jira.projectcreator.ExpandedProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectComponentTemplateManager;
import com.norsabex.jira.projectcreator.ao.ProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;
import com.norsabex.jira.projectcreator.ao.ProjectVersion;
import com.norsabex.jira.projectcreator.ao.ProjectVersionTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.ProjectRoleTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.RoleEntity;
import com.norsabex.jira.projectcreator.ao.roles.RoleScheme;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The resource keeps no request state of its own; concurrent requests share only the injected
 * managers and services, plus the static logger and the constant prefix.
 */
@Path("/create-templates")
public class CreateProjectTemplateEndPoints {
    private static Logger logger = LoggerFactory.getLogger(CreateProjectTemplateEndPoints.class);
    private final ProjectTemplateService projectTemplateService;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    private final ProjectManager projectManager;
    private final AvatarManager avatarManager;
    private final ProjectService projectService;
    private final ThirdPartyPluginLicenseStorageManager licenseManager;

    private final UserManager userManager;
    private final PermissionSchemeManager permissionSchemeManager;

    private final NotificationSchemeManager notificationSchemeManager;

    private final ProjectComponentManager projectComponentManager;

    private final ProjectComponentTemplateManager norsabexProjectComponentTemplateManager;

    private final ProjectRoleTemplateManager projectRoleTemplateManager;

    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    private final FieldConfigSchemeManager configSchemeManager;

    private final WorkflowSchemeManager workflowSchemeManager;

    private final IssueTypeSchemeManager issueTypeSchemeManager;

    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;

    private final FieldManager fieldManager;

    private final FieldLayoutManager fieldLayoutManager;


    private final ProjectVersionTemplateManager projectVersionTemplateManager;

    private final VersionService versionService;

    private final VersionManager versionManager;

    private final ReindexMessageManager reindexMessageManager;

    private final SearchProvider searchProvider;


    private final GroupManager groupManager;

    private final PermissionManager permissionManager;

    private final ProjectRoleService projectRoleService;

    private final ApplicationProperties applicationProperties;

    private final WebInterfaceManager webInterfaceManager;


    /**
     * Marks a template whose Jira template value points at another local template; the text after
     * the prefix is parsed as that template's integer id, so the prefix followed by "12" refers to
     * template 12.
     */
    private final String LOCAL_TEMPLATE_PREFIX = "norsabex-ptemplate-";


    /**
     * Stores each injected collaborator and does no lookups, so construction itself cannot fail on
     * a missing service.
     */
    public CreateProjectTemplateEndPoints(ProjectTemplateService projectTemplateService, JiraAuthenticationContext jiraAuthenticationContext, ProjectManager projectManager, AvatarManager avatarManager, ProjectService projectService, ThirdPartyPluginLicenseStorageManager licenseManager, UserManager userManager, PermissionSchemeManager permissionSchemeManager, NotificationSchemeManager notificationSchemeManager, ProjectComponentManager projectComponentManager, ProjectComponentTemplateManager norsabexProjectComponentTemplateManager, FieldConfigSchemeManager configSchemeManager, WorkflowSchemeManager workflowSchemeManager, IssueTypeSchemeManager issueTypeSchemeManager, IssueTypeScreenSchemeManager issueTypeScreenSchemeManager, FieldManager fieldManager, FieldLayoutManager fieldLayoutManager, ProjectVersionTemplateManager projectVersionTemplateManager, VersionService versionService, VersionManager versionManager, ReindexMessageManager reindexMessageManager, SearchProvider searchProvider, GroupManager groupManager, PermissionManager permissionManager, ProjectRoleTemplateManager projectRoleTemplateManager, ProjectRoleService projectRoleService, IssueSecuritySchemeManager issueSecuritySchemeManager, WebInterfaceManager webInterfaceManager, ApplicationProperties applicationProperties) {
        this.projectTemplateService = projectTemplateService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.avatarManager = avatarManager;
        this.projectService = projectService;
        this.projectManager = projectManager;
        this.licenseManager = licenseManager;
        this.userManager = userManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.projectComponentManager = projectComponentManager;
        this.norsabexProjectComponentTemplateManager = norsabexProjectComponentTemplateManager;
        this.configSchemeManager = configSchemeManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.fieldManager = fieldManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.projectVersionTemplateManager = projectVersionTemplateManager;
        this.versionService = versionService;
        this.versionManager = versionManager;
        this.reindexMessageManager = reindexMessageManager;
        this.searchProvider = searchProvider;
        this.groupManager = groupManager;
        this.permissionManager = permissionManager;
        this.projectRoleTemplateManager = projectRoleTemplateManager;
        this.projectRoleService = projectRoleService;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.webInterfaceManager = webInterfaceManager;
        this.applicationProperties = applicationProperties;
    }


    /**
     * Returns the templates the current user may see, with a flag telling the client whether the
     * user is a global administrator. A template is listed when its group limit is null, empty or
     * the all-groups marker. It is also listed when the limit is any other value except the
     * no-groups marker and the user belongs to that group. A no-groups limit therefore hides the
     * template from everyone here.
     */
    @GET
    @Path("/all")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getAllTemplates() {
        User user = jiraAuthenticationContext.getLoggedInUser();

        // Anonymous callers and callers outside the rights groups both get 401 rather than 403, so
        // the client cannot tell the two apart by status.
        if (user == null) {
            logger.error("Anonymous users are not able to view templates");
            return Response.status(401).build();
        }

        if (!allowedToCreateTemplate(user)) {
            logger.error(String.format("User %s is not allowed to create projects from templates", user.getName()));
            return Response.status(401).build();
        }

        List<TemplateBean> templateBeanList = new ArrayList<TemplateBean>();
        // The service gets the logged-in user, so any per-user filtering it does comes before the
        // group-limit filter below.
        for (ExpandedProjectTemplate expandedProjectTemplate : projectTemplateService.getAllExpandedProjectTemplates(jiraAuthenticationContext.getLoggedInUser())) {
            // Example: a template limited to "developers" is skipped for a user who is not in that
            // group. A template limited to the all-groups marker is kept without any membership
            // lookup.
            if (expandedProjectTemplate.getGroupLimit() == null || expandedProjectTemplate.getGroupLimit().isEmpty() || expandedProjectTemplate.getGroupLimit().equals("norsabex-all-groups") || (!expandedProjectTemplate.getGroupLimit().equals("norsabex-no-groups") && groupManager.isUserInGroup(jiraAuthenticationContext.getUser().getName(), expandedProjectTemplate.getGroupLimit()))) {
                TemplateBean templateBean = new TemplateBean();

                templateBean.setBackgroundIcon(getBackgroundImage(expandedProjectTemplate.getId(), jiraAuthenticationContext.getLoggedInUser()));
                templateBean.setGuidance(expandedProjectTemplate.getGuidance());
                templateBean.setName(expandedProjectTemplate.getName());
                templateBean.setId(expandedProjectTemplate.getId());

                templateBeanList.add(templateBean);
            }
        }
        TemplateListBean templateListBean = new TemplateListBean();
        templateListBean.setTemplateBeanList(templateBeanList);
        // Set directly on the public field; it reflects Jira's global ADMINISTER permission, not
        // membership in the template rights groups.
        templateListBean.isAdmin = permissionManager.hasPermission(Permissions.ADMINISTER, jiraAuthenticationContext.getLoggedInUser());

        return Response.ok(templateListBean).build();
    }

    /**
     * Returns one template with its merged categories and the list of selectable project owners.
     * Answers 404 when the id is unknown, and 401 for anonymous users, users without rights, or
     * users outside the group limit.
     */
    @GET
    @Path("/item/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getThisTemplate(@PathParam("id") Integer id) {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(401).build();
        }

        if (!allowedToCreateTemplate(user)) {
            return Response.status(401).build();
        }

        ExpandedProjectTemplate expandedProjectTemplate = projectTemplateService.getThisExpandedProjectTemplate(id, jiraAuthenticationContext.getLoggedInUser());

        if (expandedProjectTemplate == null) {
            return Response.status(404).build();
        }

        // Here only null, empty and the all-groups marker are exempt from the check; any other
        // value, including the no-groups marker, is looked up as a group name for the current
        // user.
        if (expandedProjectTemplate.getGroupLimit() != null && !expandedProjectTemplate.getGroupLimit().isEmpty() && !expandedProjectTemplate.getGroupLimit().equals("norsabex-all-groups") && !groupManager.isUserInGroup(jiraAuthenticationContext.getUser().getName(), expandedProjectTemplate.getGroupLimit())) {
            return Response.status(401).build();
        }

        TemplateBean templateBean = new TemplateBean();
        templateBean.setBackgroundIcon(getBackgroundImage(expandedProjectTemplate.getId(), jiraAuthenticationContext.getLoggedInUser()));
        templateBean.setGuidance(expandedProjectTemplate.getGuidance());
        templateBean.setName(expandedProjectTemplate.getName());
        templateBean.setId(expandedProjectTemplate.getId());

        List<KeyValBean> categories = new ArrayList<KeyValBean>();
        // Starts from the template's own categories, or an empty map when it has none, so the
        // nested merge below always has a target.
        Map<Long, String> baseData = expandedProjectTemplate.getCategories();

        if (baseData == null) {
            baseData = new HashMap<Long, String>();
        }

        //Append the items from nested items
        Map<Long, String> newItems = getNestedCategories(id);

        if (!newItems.isEmpty()) {
            // Nested categories are merged over the template's own; when both hold the same
            // category id, the nested label replaces the original one.
            baseData.putAll(newItems);
        }

        // Each id and label pair becomes a KeyValBean, and the list is then ordered with
        // CategoryComparator, so the client gets a stable order whatever the map iteration order
        // was.
        for (Long catId : baseData.keySet()) {
            KeyValBean keyValBean = new KeyValBean();
            keyValBean.setId(catId);
            keyValBean.setLabel(baseData.get(catId));

            categories.add(keyValBean);
        }
        Collections.sort(categories, new CategoryComparator());
        templateBean.setCategories(categories);


        List<KeyValBean> owners = new ArrayList<KeyValBean>();
        // Tracks user names already added, so a user who sits in several owner groups appears only
        // once, with the entry from the first group that lists them.
        HashMap<String, String> userIds = new HashMap<String, String>();
        // Owners are gathered from every user in the groups the service names as owner groups;
        // they are keyed by user name and labelled with the display name.
        for (String group : projectTemplateService.getGroupOfOwnerUsers()) {
            for (User userItem : groupManager.getUsersInGroup(group)) {
                if (!userIds.containsKey(userItem.getName())) {
                    KeyValBean keyValBean = new KeyValBean();
                    keyValBean.setIdString(userItem.getName());
                    keyValBean.setLabel(userItem.getDisplayName());
                    owners.add(keyValBean);
                    userIds.put(userItem.getName(), userItem.getName());
                }
            }
        }
        Collections.sort(owners, new CategoryComparator());
        templateBean.setOwners(owners);
        return Response.ok(templateBean).build();

    }

    /**
     * Creates a project from a form post. It checks access, the template's group limit, the
     * license, the user's creation right, key uniqueness and validity, and the project data, then
     * builds and configures the project. Most failures come back as status 200 with a
     * CreationResultsBean that has hasError set and a message in the general or key property. Only
     * access failures use 401 or 403.
     */
    @POST
    @Path("/create")
    @Produces({MediaType.APPLICATION_JSON})
    public Response createProject(@FormParam("projectKey") String projectKey, @FormParam("projectName") String projectName, @FormParam("templateId") Integer templateId, @FormParam("projectCategoryId") Long projectCategoryId, @FormParam("projectLead") String projectLead) {
        User user = jiraAuthenticationContext.getLoggedInUser();

        if (user == null) {
            return Response.status(401).build();
        }


        if (!allowedToCreateTemplate(user)) {
            return Response.status(401).build();
        }

        EffectiveTemplate projectTemplate = null;
        // A templateId of -1 skips the lookup, so projectTemplate stays null and the request later
        // ends with the "Unable to locate a template" error.
        if (templateId != -1) {
            projectTemplate = projectTemplateService.getEffectiveTemplate(templateId);
        }


        if (projectTemplate != null) {
            if (projectTemplate.getGroupLimit() != null && !projectTemplate.getGroupLimit().isEmpty() && !projectTemplate.getGroupLimit().equals("norsabex-all-groups") && !groupManager.isUserInGroup(jiraAuthenticationContext.getUser().getName(), projectTemplate.getGroupLimit())) {
                return Response.status(401).build();
            }
        }

        logger.info("Create");
        // Upper-casing here means the existence check, the validity check and the created project
        // all use the same form of the key; "abc" becomes "ABC".
        projectKey = projectKey.toUpperCase();


        if (jiraAuthenticationContext.getUser() == null) {
            logger.error("Anonymous access not allowed to perform this action");
            return Response.status(Response.Status.FORBIDDEN).build();

        }

        // getCheckLicense returns null when the license is usable and a readable message
        // otherwise; the message goes back to the client in the general error property.
        if (getCheckLicense() != null) {
            String message = String.format("Error with license: %s", getCheckLicense());
            logger.error(message);
            return Response.ok(createErrorBean("general", message)).build();
        }

        // The service's own creation right is checked separately from the rights-group test above;
        // a user must pass both.
        if (!projectTemplateService.canUserCreate(jiraAuthenticationContext.getLoggedInUser())) {
            String message = String.format(" User %s not allowed to create projects", jiraAuthenticationContext.getLoggedInUser().getName());
            logger.error(message);
            return Response.ok(createErrorBean("general", message)).build();
        }


        // The existing-key check ignores case and runs before the syntax check, so a taken key
        // reports "already exists" even if it would also be invalid.
        if (projectManager.getProjectObjByKeyIgnoreCase(projectKey) != null) {
            logger.info("Project key already exists");
            return Response.ok(createErrorBean("key", "Project key already exists")).build();
        }

        if (!JiraKeyUtils.validProjectKey(projectKey)) {
            logger.info("Project key is not valid " + projectKey);
            return Response.ok(createErrorBean("key", "Project key is not valid")).build();
        }

        SimpleErrorCollection projectErrorCollection = new SimpleErrorCollection();
        ErrorCollection errorCollection = new SimpleErrorCollection();


        // The default assignee starts as unassigned and falls back to project lead when Jira does
        // not allow unassigned issues. A template value of zero or more then overrides both; for
        // example, a template value of 2 is used as is, while -1 leaves the global choice in
        // place.
        Long defaultAssigneeType = ProjectAssigneeTypes.UNASSIGNED;
        if (!ComponentAccessor.getApplicationProperties().getOption("jira.option.allowunassigned")) {
            defaultAssigneeType = ProjectAssigneeTypes.PROJECT_LEAD;
        }

        // The missing-template error is reported only after the key checks, so a bad key is
        // reported first even when the template id is also wrong.
        if (projectTemplate == null) {
            return Response.ok(createErrorBean("general", "Unable to locate a template with id " + templateId)).build();
        }

        if (projectTemplate != null && projectTemplate.getDefaultAssignee() != null && projectTemplate.getDefaultAssignee() > -1) {
            defaultAssigneeType = projectTemplate.getDefaultAssignee();

            logger.debug("Default assignee set to " + defaultAssigneeType);
        }

        Long avatarId = avatarManager.getDefaultAvatarId(Avatar.Type.PROJECT);

        ProjectService.CreateProjectValidationResult createProjectValidationResult;

        JiraServiceContextImpl jiraServiceContext = new JiraServiceContextImpl(jiraAuthenticationContext.getLoggedInUser());


        logger.info(projectKey);
        logger.info(projectName);
        logger.info(jiraAuthenticationContext.getLoggedInUser().getName());
        logger.info(defaultAssigneeType.toString());
        logger.info(avatarId.toString());


        // A blank or missing lead means the creating user becomes the project lead.
        if (projectLead == null || projectLead.equals("")) {
            projectLead = jiraAuthenticationContext.getUser().getName();
        }

        // isValidAllProjectData records its errors in the service context's error collection,
        // which the else branch below reads to build the message.
        if (projectService.isValidAllProjectData(jiraServiceContext, projectName, projectKey, projectLead, "", defaultAssigneeType, avatarId)) {
            logger.info("Creating project");

            // The validation result is built directly from the values just checked, with no URL or
            // description, and handed straight to createProject.
            createProjectValidationResult = new ProjectService.CreateProjectValidationResult(errorCollection, projectName, projectKey, "", projectLead, "", defaultAssigneeType, avatarId);

            Project project = projectService.createProject(createProjectValidationResult);

            if (projectErrorCollection.hasAnyErrors()) {
                StringBuilder stringBuffer = new StringBuilder();

                for (String projectError : projectErrorCollection.getErrorMessages()) {
                    stringBuffer.append(projectError);
                    stringBuffer.append("<br/>");

                }

                return Response.ok(createErrorBean("general", stringBuffer.toString())).build();
            }

            if (project == null) {
                logger.error("Project object returned null during creation");
                return Response.ok(createErrorBean("general", "Project object returned null during creation")).build();
            }

            CreationResultsBean returnDataStatus = new CreationResultsBean();

            // Both URLs are relative paths; they are meant to be joined to the Jira base URL on
            // the client side.
            returnDataStatus.setBrowseURL(String.format("/browse/%s", project.getKey()));
            returnDataStatus.setAdminURL(String.format("/plugins/servlet/project-config/%s", project.getKey()));


            // manipulateProject may set hasError on the bean, but the project already exists at
            // this point. Category, web panels and registration still run, and the bean is
            // returned with status 200 either way.
            returnDataStatus = manipulateProject(projectTemplate, projectLead, projectName, projectKey, project, returnDataStatus);


            // Null or -1 means no category was chosen; an id that matches no category is ignored
            // without an error.
            if (projectCategoryId != null && projectCategoryId != -1L) {

                ProjectCategory projectCategoryObj = projectManager.getProjectCategoryObject(projectCategoryId);

                if (projectCategoryObj != null)
                    projectManager.setProjectCategory(project, projectCategoryObj);

            }

            StringWriter stringWriter = new StringWriter();
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("baseURL", applicationProperties.getBaseUrl());
            // Every displayable panel at the plugin's next-steps location renders into one writer
            // in order, with the base URL in its context. An IOException from one panel is logged,
            // and the remaining panels still render.
            for (final WebPanel webPanel : webInterfaceManager.getDisplayableWebPanels("norsabex.projectcreator.nextsteps", context)) {
                try {
                    webPanel.writeHtml(stringWriter, context);
                } catch (IOException e) {
                    logger.error("Unable to fetch web panel contents");
                    e.printStackTrace();
                }
            }
            // Records which template produced the project and who created it, after all
            // configuration is done.
            projectTemplateService.registerCreation(project.getId(), templateId, user.getName());

            returnDataStatus.setExtraHTMLFragment(stringWriter.toString());
            return Response.ok(returnDataStatus).build();
        } else {

            StringBuilder errorText = new StringBuilder();

            errorText.append("Project data is not valid.");

            // Each message from the service context's error map is appended after a space, so the
            // client gets one line that starts with the fixed sentence.
            for (String projectError : jiraServiceContext.getErrorCollection().getErrors().values()) {
                errorText.append(" ");
                errorText.append(projectError);
            }
            logger.error("Project data is not valid: " + errorText);
            logger.error("Project key: " + projectKey);
            logger.error("Project key: " + projectName);
            logger.error("Current user: " + jiraAuthenticationContext.getLoggedInUser().getName());
            logger.error("Default assigne: " + defaultAssigneeType.toString());
            logger.error("Avatar: " + avatarId.toString());
            return Response.ok(createErrorBean("general", errorText.toString())).build();
        }
    }

    private String getBackgroundImage(int id, User user) {
        return "";
    }


    /**
     * Follows a chain of local-template references and collects the categories of every template
     * further down the chain. A template whose Jira template starts with the prefix names another
     * template id; that template's categories are added, then its own reference is followed.
     * Example: if 5 points to 8 and 8 points to 9, the result holds the categories of 8 and 9.
     * Deeper entries are put last and so win on equal ids. The TreeMap keeps the result ordered by
     * category id.
     */
    private TreeMap<Long, String> getNestedCategories(int templateId) {
        TreeMap<Long, String> items = new TreeMap<Long, String>();
        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(templateId);
        if (projectTemplate != null && projectTemplate.getJiraTemplate() != null && !projectTemplate.getJiraTemplate().equals("") && projectTemplate.getJiraTemplate().startsWith(LOCAL_TEMPLATE_PREFIX)) {
            // The suffix must be a plain integer; anything else makes Integer.parseInt throw
            // NumberFormatException, which propagates out of the endpoint.
            int newTemplateId = Integer.parseInt(projectTemplate.getJiraTemplate().substring(LOCAL_TEMPLATE_PREFIX.length()));
            ExpandedProjectTemplate nestedTemplate = projectTemplateService.getThisExpandedProjectTemplate(newTemplateId, jiraAuthenticationContext.getLoggedInUser());

            if (nestedTemplate != null && nestedTemplate.getCategories() != null) {
                items.putAll(nestedTemplate.getCategories());
            }

            // The recursion runs even when the nested template could not be expanded, since the
            // chain is read from the stored template rather than the expanded one.
            items.putAll(getNestedCategories(newTemplateId));
        }
        return items;
    }


    /**
     * Returns null when the plugin license is present and error-free, otherwise a message for the
     * user. It handles four cases in turn: no license stored, an EXPIRED error with its own
     * wording, any other license error named in the message, and a license storage plugin that
     * cannot be resolved.
     */
    private String getCheckLicense() {
        try {
            if (!licenseManager.getLicense().isDefined()) {
                return "Plugin is not licensed. In order to evaluate this plugin you need to create an evaluation license";
            }


            PluginLicense pluginLicense = (PluginLicense) licenseManager.getLicense().get();
            if (pluginLicense.getError().isDefined()) {

                if (((LicenseError) pluginLicense.getError().get()).name().equals("EXPIRED")) {

                    return "The evaluation license has expired. Please contact your JIRA administrator";
                }

                return "An error occurred while validating your license for this plugin: " + ((LicenseError) pluginLicense.getError().get()).name();
            }

        } catch (PluginLicenseStoragePluginUnresolvedException e) {

            return "Unable to validate the plugin license. Please speak to a system administrator.";

        }

        return null;
    }


    /**
     * Builds an error bean with hasError set and puts the message in the property named by field.
     * Example: createErrorBean("key", "Project key is not valid") fills only the key property. Any
     * field other than general, key or name sets only the flag.
     */
    private CreationResultsBean createErrorBean(String field, String message) {
        CreationResultsBean creationResultsBean = new CreationResultsBean();
        creationResultsBean.setHasError(true);
        if (field.equals("general")) {
            creationResultsBean.setGeneral(message);
        } else if (field.equals("key")) {
            creationResultsBean.setKey(message);
        } else if (field.equals("name")) {
            creationResultsBean.setName(message);
        }

        return creationResultsBean;
    }


    /**
     * Applies a template to a freshly created project and returns the given results bean. Only the
     * scheme update can mark that bean as failed; later steps log their problems instead.
     * Permission, notification and security schemes are set first, because they decide whether the
     * creator or the lead may add versions and role actors. Components, versions, roles, workflow,
     * screens, issue types and field layouts then follow, each skipped when its template value is
     * null or out of range.
     */
    private CreationResultsBean manipulateProject(EffectiveTemplate projectTemplate, String projectOwner, String projectName, String projectKey, Project project, CreationResultsBean creationResultsBean) {
        User projectLeadUser = null;

        if (projectOwner != null) {
            projectLeadUser = userManager.getUserByName(projectOwner).getDirectoryUser();
        }

        // When no directory user is found for the lead, the creating user stands in as the lead
        // for the permission check below.
        if (projectLeadUser == null) {
            projectLeadUser = jiraAuthenticationContext.getLoggedInUser();
        }

        if (projectTemplate.getBluePrintId() != null) {
        }

        logger.info("Configuring new project");

        // Each scheme starts as the project's current one. A template value replaces it only when
        // it is set and names a scheme that still exists, so a deleted scheme leaves the project's
        // default in place.
        Long currentPermissionId = permissionSchemeManager.getSchemeFor(project).getId();
        Long currentNotificationId = notificationSchemeManager.getSchemeFor(project).getId();

        // The security scheme id can stay null when the project has none and the template sets
        // none.
        Long currentSecurityLevelId = null;


        if (issueSecuritySchemeManager.getSchemeFor(project) != null) {
            currentSecurityLevelId = issueSecuritySchemeManager.getSchemeFor(project).getId();
        }

        if (projectTemplate.getPermissions() != null && !projectTemplate.getPermissions().equals("") && permissionSchemeManager.getSchemeObject(projectTemplate.getPermissions()) != null) {


            currentPermissionId = projectTemplate.getPermissions();

        }

        if (projectTemplate.getNotification() != null && !projectTemplate.getNotification().equals("") && notificationSchemeManager.getSchemeObject(projectTemplate.getNotification()) != null) {

            currentNotificationId = projectTemplate.getNotification();

        }

        if (projectTemplate.getSecurityScheme() != null && !projectTemplate.getSecurityScheme().equals("") && issueSecuritySchemeManager.getSchemeObject(projectTemplate.getSecurityScheme()) != null) {

            currentSecurityLevelId = projectTemplate.getSecurityScheme();
        }

        ErrorCollection projectErrorCollection = new SimpleErrorCollection();
        // The scheme update result is built directly from the chosen ids with an empty error
        // collection. When it is not valid, the else branch at the end copies its messages into
        // the bean.
        ProjectService.UpdateProjectSchemesValidationResult updateProjectSchemesValidationResult = new ProjectService.UpdateProjectSchemesValidationResult(projectErrorCollection, currentPermissionId, currentNotificationId, currentSecurityLevelId);

        if (updateProjectSchemesValidationResult.isValid()) {
            projectService.updateProjectSchemes(updateProjectSchemesValidationResult, project);

            // Versions and role actors are added as a user with project admin rights, preferring
            // the creator, then the lead. If neither has the right, the creator is still used and
            // the error is logged, so those calls may then fail.
            User userWithProjectAdminPermissions = jiraAuthenticationContext.getLoggedInUser();
            if (!permissionManager.hasPermission(Permissions.PROJECT_ADMIN, project, userWithProjectAdminPermissions)) {
                if (permissionManager.hasPermission(Permissions.PROJECT_ADMIN, project, projectLeadUser)) {
                    userWithProjectAdminPermissions = projectLeadUser;
                } else {
                    logger.error("Neither creator or the project lead can administrate the project - unable to add project roles. Consider adding the project lead to administrate in the permissions scheme");
                }
            }


            logger.info(String.format("Using %s to add project roles and versions", userWithProjectAdminPermissions.getName()));


            //We do our components
            if (projectTemplate.getComponentScheme() != null && projectTemplate.getComponentScheme() > -1) {
                // Existing component names are collected so that template components with the same
                // exact, case-sensitive name are not created twice. New ones get no lead and
                // assignee type 0.
                Map<String, String> preExistingComponents = new HashMap<String, String>();
                for (ProjectComponent projectComponent : projectComponentManager.findAllForProject(project.getId())) {
                    preExistingComponents.put(projectComponent.getName(), projectComponent.getName());
                }


                // The component bucket is looked up twice: once to check that it exists, once to
                // iterate over it.
                if (norsabexProjectComponentTemplateManager.getThisProjectComponentBucket(projectTemplate.getComponentScheme().intValue()) != null) {
                    for (com.norsabex.jira.projectcreator.ao.ProjectComponent projectComponent : norsabexProjectComponentTemplateManager.getThisProjectComponentBucket(projectTemplate.getComponentScheme().intValue()).getProjectComponents()) {
                        if (!preExistingComponents.containsKey(projectComponent.getName())) {
                            projectComponentManager.create(projectComponent.getName(), projectComponent.getDescription(), null, 0L, project.getId());
                        }
                    }
                }
            }

            //Now for our versions
            logger.debug("Creating versions: " + projectTemplate.getVersionsScheme());
            if (projectTemplate.getVersionsScheme() != null && projectTemplate.getVersionsScheme() > -1) {
                // Versions follow the same rule of skipping existing names. Each new version has
                // no release date, is validated first, and is created only if valid; otherwise
                // each rejection reason is logged.
                Map<String, String> preExistingVersions = new HashMap<String, String>();
                for (Version versionObject : versionManager.getVersions(project)) {
                    preExistingVersions.put(versionObject.getName(), versionObject.getName());
                }

                if (projectVersionTemplateManager.getThisProjectVersionScheme(projectTemplate.getVersionsScheme().intValue()) != null) {
                    Date versionDate = null;
                    for (ProjectVersion projectVersion : projectVersionTemplateManager.getThisProjectVersionScheme(projectTemplate.getVersionsScheme().intValue()).getProjectVersions()) {
                        if (!preExistingVersions.containsKey(projectVersion.getName())) {

                            VersionService.CreateVersionValidationResult result = versionService.validateCreateVersion(userWithProjectAdminPermissions, project, projectVersion.getName(), versionDate, projectVersion.getDescription(), null);
                            if (result.isValid()) {
                                Version newVersion = versionService.createVersion(userWithProjectAdminPermissions, result);
                                logger.debug(String.format("Created %s", newVersion.getName()));
                            } else {
                                for (VersionService.CreateVersionValidationResult.Reason reason : result.getReasons()) {
                                    logger.error(String.format("Unable to create version %s", reason.toString()));
                                }
                            }
                        } else {
                            logger.warn(String.format("Not creating version %s since it already exists", projectVersion.getName()));
                        }

                    }

                }
            }


            logger.debug(String.format("Creating project roles %s scheme", projectTemplate.getProjectRoleId()));
            //Now for our roles
            if (projectTemplate.getProjectRoleId() != null && projectTemplate.getProjectRoleId() > -1) {
                RoleScheme projectRoleScheme = projectRoleTemplateManager.getThisScheme(projectTemplate.getProjectRoleId().intValue());


                // When the role scheme is marked blank, every existing role actor is removed from
                // the project before the template's actors are added, so the project ends with
                // only the template's members.
                if (projectRoleScheme != null) {
                    SimpleErrorCollection simpleErrorCollection = new SimpleErrorCollection();

                    if (projectRoleScheme.getBlank() != null && projectRoleScheme.getBlank()) {
                        projectRoleService.removeAllRoleActorsByProject(project, simpleErrorCollection);
                    }

                    for (RoleEntity roleEntity : projectRoleTemplateManager.getThisScheme(projectTemplate.getProjectRoleId().intValue()).getRoleEntitys()) {
                        logger.error(String.format("Creating for role %s", roleEntity.getRoleId()));

                        ProjectRole projectRole = projectRoleService.getProjectRole(userWithProjectAdminPermissions, roleEntity.getRoleId(), simpleErrorCollection);

                        // One list is reused: it carries the group name for the group actor call,
                        // then is cleared and refilled with the user key for the user actor call.
                        List<String> item = new ArrayList<String>();
                        if (roleEntity.getGroupName() != null) {
                            item.add(roleEntity.getGroupName());

                            logger.debug(String.format("Creating group for %s", roleEntity.getGroupName()));
                            projectRoleService.addActorsToProjectRole(userWithProjectAdminPermissions, item, projectRole, project, "atlassian-group-role-actor", simpleErrorCollection);
                        }

                        if (roleEntity.getUserName() != null) {
                            // A stored user key is preferred; without one, the key is resolved
                            // from the user name, and it stays null if no such user exists.
                            String userKey = roleEntity.getUserKey();
                            if (userKey == null) {
                                ApplicationUser user = userManager.getUserByName(roleEntity.getUserName());
                                if (user != null) {
                                    userKey = user.getKey();
                                }
                            }
                            item.clear();
                            item.add(userKey);

                            logger.debug(String.format("Creating user for %s and key %s", roleEntity.getUserName(), roleEntity.getUserKey()));
                            projectRoleService.addActorsToProjectRole(userWithProjectAdminPermissions, item, projectRole, project, "atlassian-user-role-actor", simpleErrorCollection);
                        }


                        // Errors are gathered in one collection shared by all role entities and
                        // are logged after each entity.
                        if (simpleErrorCollection.hasAnyErrors())

                        {
                            for (
                                    String e : simpleErrorCollection.getErrorMessages()
                                    )

                            {
                                logger.error(e);
                            }
                        }

                    }
                }
            }


            logger.debug("Setting workflows");
            //We try to set our workflow
            if (projectTemplate.getWorkflow() != null && projectTemplate.getWorkflow() > -1 && projectTemplate.getWorkflow() > 1) {

                Scheme scheme = workflowSchemeManager.getSchemeObject(projectTemplate.getWorkflow());

                if (scheme != null) {
                    if (!this.workflowSchemeManager.isUsingDefaultScheme(project)) {

                        workflowSchemeManager.removeSchemesFromProject(project);
                    }

                    workflowSchemeManager.addSchemeToProject(project, scheme);
                } else {
                    logger.error(String.format("Unable to set workflow to %s - please verify that the workflow has not been removed from the system", projectTemplate.getWorkflow()));
                }


            }

            //We try to set our issue type screens
            logger.info("Setting screens");


            if (projectTemplate.getScreens() != null && projectTemplate.getScreens() > -1)

            {
                logger.debug("My screen is: " + projectTemplate.getScreens());

                // A lookup that throws, or that returns a scheme with no name, leaves the scheme
                // null, so the project keeps its current screens and an error is logged.
                IssueTypeScreenScheme issueTypeScreenScheme = null;
                try {
                    issueTypeScreenScheme = issueTypeScreenSchemeManager.getIssueTypeScreenScheme(projectTemplate.getScreens());

                    if (issueTypeScreenScheme.getName() == null) {
                        issueTypeScreenScheme = null;
                    }
                } catch (Exception e) {
                    logger.error("Null pointer received while retrieving screens " + projectTemplate.getScreens());
                    logger.error(e.getMessage());
                }

                if (issueTypeScreenScheme != null) {
                    // The current association is removed before the template's scheme is added,
                    // unless the current scheme is the same object the issue type scheme manager
                    // returns as its default.
                    IssueTypeScreenScheme currentScheme = issueTypeScreenSchemeManager.getIssueTypeScreenScheme(project);
                    if (currentScheme != issueTypeSchemeManager.getDefaultIssueTypeScheme()) {

                        issueTypeScreenSchemeManager.removeSchemeAssociation(project, currentScheme);
                    }

                    issueTypeScreenSchemeManager.addSchemeAssociation(project, issueTypeScreenScheme);
                } else {
                    logger.error(String.format("Unable to set issue type screens to %s - please verify that the scheme has not been removed from the system", projectTemplate.getScreens()));
                }
            }


            //We try to set our issue types
            logger.debug("setting issue types");
            // Moves the project into the template's issue type scheme by rewriting the scheme
            // contexts. A global template scheme is left alone, and a scheme with id 10000 is
            // never associated. If the project's current scheme is global, its contexts are
            // rebuilt from its associated projects minus this one. The target scheme then gets its
            // associated projects plus this one. For example, a scheme on projects 10100 and 10200
            // ends up on 10100, 10200 and the new project. fieldManager.refresh follows each
            // update so the issue type field sees the new contexts.
            if (projectTemplate.getIssueTypes() != null && projectTemplate.getIssueTypes() > -1) {


                FieldConfigScheme issueTypeSchemeConfig = null;

                try {
                    issueTypeSchemeConfig = configSchemeManager.getFieldConfigScheme(projectTemplate.getIssueTypes());
                } catch (Exception e) {
                    logger.error("\tNull pointer received while retrieving issue types " + projectTemplate.getIssueTypes());
                    logger.error(e.getMessage());
                }

                if (issueTypeSchemeConfig != null) {
                    if (!issueTypeSchemeConfig.isGlobal()) {
                        if (issueTypeSchemeConfig.getId() == 10000L) {
                            logger.error("Issue type scheme with id of 10000 got through");
                        }

                        if (issueTypeSchemeConfig.getId() != 10000L) {

                            FieldConfigScheme currentConfig = issueTypeSchemeManager.getConfigScheme(project);

                            if (currentConfig != null && currentConfig.getId() != 10000L) {
                                //Do some global scheme juggling
                                if (currentConfig.isGlobal()) {
                                    ArrayList<Long> projectIds = new ArrayList<Long>();
                                    for (Project p : currentConfig.getAssociatedProjectObjects()) {
                                        if (!p.getId().equals(project.getId())) {
                                            projectIds.add(p.getId());
                                        }
                                    }

                                    List contexts = CustomFieldUtils.buildJiraIssueContexts(false, null, projectIds.toArray(new Long[projectIds.size()]), ComponentAccessor.getComponentOfType(JiraContextTreeManager.class));
                                    configSchemeManager.updateFieldConfigScheme(currentConfig, contexts, fieldManager.getIssueTypeField());
                                    fieldManager.refresh();
                                }
                            }

                            ArrayList<Long> projectIds = new ArrayList<Long>();
                            for (Project p : issueTypeSchemeConfig.getAssociatedProjectObjects()) {
                                projectIds.add(p.getId());
                            }
                            projectIds.add(project.getId());

                            List contexts = CustomFieldUtils.buildJiraIssueContexts(false, null, projectIds.toArray(new Long[projectIds.size()]), ComponentAccessor.getComponentOfType(JiraContextTreeManager.class));
                            configSchemeManager.updateFieldConfigScheme(issueTypeSchemeConfig, contexts, fieldManager.getIssueTypeField());

                            fieldManager.refresh();
                        }

                    } else {
                        logger.info(String.format("Not setting issueType scheme due to it being global for %s", projectTemplate.getIssueTypes()));
                    }
                } else if (projectTemplate.getIssueTypes() > 0)

                {
                    logger.error(String.format("Unable to set issue type configuration to %s - please verify that the scheme has not been removed from the system", projectTemplate.getIssueTypes()));
                }
            }

            logger.debug("Setting up fields");
            // Field configuration schemes apply only for ids above 0. A lookup that throws is
            // treated the same as one that finds nothing. The project's current association is
            // removed by id before the template's scheme is added.
            if (projectTemplate.getFieldLayouts() != null && projectTemplate.getFieldLayouts() > 0) {
                logger.info("field layout: " + projectTemplate.getFieldLayouts());
                FieldConfigurationScheme currentScheme = fieldLayoutManager.getFieldConfigurationScheme(project);
                boolean schemeExists = true;
                try {
                    if (fieldLayoutManager.getFieldConfigurationScheme(projectTemplate.getFieldLayouts()) == null) {
                        schemeExists = false;
                    }
                } catch (Exception e) {
                    schemeExists = false;
                }


                if (schemeExists) {
                    Long currentSchemeId = null;


                    if (currentScheme != null) {
                        currentSchemeId = currentScheme.getId();
                    }

                    if (currentSchemeId != null) {

                        fieldLayoutManager.removeSchemeAssociation(project, currentSchemeId);
                    }
                    if (projectTemplate.getFieldLayouts() != null) {
                        fieldLayoutManager.addSchemeAssociation(project, projectTemplate.getFieldLayouts());
                    }
                } else {
                    if (projectTemplate.getFieldLayouts() > 0) {
                        logger.error(String.format("Unable to locate the field configuration scheme %s - please verify that it has not been removed from the system", projectTemplate.getFieldLayouts()));
                    }

                }
            }
        } else

        {

            // The failed scheme update's messages are joined with HTML line breaks into the
            // general property, and the bean is flagged as an error.
            StringBuffer errorText = new StringBuffer();
            for (String projectError : projectErrorCollection.getErrorMessages())

            {
                errorText.append(projectError);
                errorText.append("<br/>");
            }

            creationResultsBean.setHasError(true);
            creationResultsBean.setGeneral(errorText.toString());
        }


        return creationResultsBean;
    }

    /**
     * Grants access when any of the user's group names exactly matches, case included, one of the
     * groups the service lists as having rights. An empty rights list denies everyone.
     */
    private boolean allowedToCreateTemplate(User user) {

        //If the user is in the needed group then they are allowed
        for (String usersGroup : groupManager.getGroupNamesForUser(user)) {
            for (String groupName : projectTemplateService.getGroupsWithRights()) {
                if (groupName.equals(usersGroup)) return true;
            }
        }


        //If a user is not in any of these then we return false
        return false;

    }


}
