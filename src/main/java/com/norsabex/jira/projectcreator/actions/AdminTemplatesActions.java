/*
 * Jira web action behind the template admin pages. doDefault and doEdit only check the global
 * ADMINISTER permission and choose the view or edit result. doSave copies request values, bound
 * through the setters into instance fields, onto a stored ProjectTemplate and persists it. The
 * getters supply those pages with the stored templates and with the Jira schemes, groups,
 * categories and plugin-managed component, version and role schemes. doSave and getTemplate look a
 * template up by the id from setId, so that setter must run first.
 */
package com.norsabex.jira.projectcreator.actions;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.ProjectAssigneeTypes;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.norsabex.jira.projectcreator.ExpandedProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectComponentScheme;
import com.norsabex.jira.projectcreator.ao.ProjectComponentTemplateManager;
import com.norsabex.jira.projectcreator.ao.ProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;
import com.norsabex.jira.projectcreator.ao.ProjectVersionScheme;
import com.norsabex.jira.projectcreator.ao.ProjectVersionTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.ProjectRoleTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.RoleScheme;
import com.norsabex.jira.projectcreator.dao.AssigneeType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebSudoRequired
public class AdminTemplatesActions extends JiraWebActionSupport {

    private final GlobalPermissionManager globalPermissionManager;
    private final ProjectTemplateService projectTemplateService;
    private final NotificationSchemeManager notificationSchemeManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final GroupManager groupManager;
    private final ApplicationProperties applicationProperties;
    private final ProjectManager projectManager;
    private final ProjectComponentTemplateManager projectComponentTemplateManager;
    private final ProjectVersionTemplateManager projectVersionTemplateManager;
    private final ProjectRoleTemplateManager projectRoleTemplateManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    private final Logger logger = LoggerFactory.getLogger(AdminTemplatesActions.class);

    private final String SECURITY_BREACH = "securitybreach";
    private final String EDIT = "edit";
    private final String VIEW = "view";

    public AdminTemplatesActions(GlobalPermissionManager globalPermissionManager,
                                 ProjectTemplateService projectTemplateService,
                                 WorkflowSchemeManager workflowSchemeManager,
                                 PermissionSchemeManager permissionSchemeManager,
                                 NotificationSchemeManager notificationSchemeManager,
                                 IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
                                 IssueTypeSchemeManager issueTypeSchemeManager,
                                 FieldLayoutManager fieldLayoutManager,
                                 GroupManager groupManager,
                                 ApplicationProperties applicationProperties,
                                 ProjectManager projectManager, ProjectComponentTemplateManager projectComponentTemplateManager, ProjectVersionTemplateManager projectVersionTemplateManager, ProjectRoleTemplateManager projectRoleTemplateManager, IssueSecuritySchemeManager issueSecuritySchemeManager) {
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.globalPermissionManager = globalPermissionManager;
        this.projectTemplateService = projectTemplateService;
        this.workflowSchemeManager = workflowSchemeManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.groupManager = groupManager;
        this.applicationProperties = applicationProperties;
        this.projectManager = projectManager;
        this.projectComponentTemplateManager = projectComponentTemplateManager;
        this.projectVersionTemplateManager = projectVersionTemplateManager;
        this.projectRoleTemplateManager = projectRoleTemplateManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
    }

    public String doDefault() throws Exception {
        // Only sysadmins should see this
        if (!globalPermissionManager.hasPermission(Permissions.ADMINISTER, getLoggedInUser())) {
            return SECURITY_BREACH;
        }
        return VIEW;
    }

    /**
     * Stays -1 until setId runs, so getTemplate and doSave would ask the service for id -1 if no
     * id was posted.
     */
    private int editId = -1;

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so a
     * malformed id fails inside this setter.
     */
    public void setId(String id) {
        editId = Integer.parseInt(id);
    }

    private String editName = "";

    public void setName(String name) {
        editName = name;
    }

    private String editDescription = "";

    private String groupLimit = "";

    public void setGroupLimit(String limit) {
        groupLimit = limit;
    }

    public String getGroupLimit() {
        return groupLimit;
    }

    public void setDescription(String description) {
        editDescription = description;
    }

    private String editGuidance = "";

    public void setGuidance(String guidance) {
        editGuidance = guidance;
    }

    /**
     * The scheme-id fields start as "", which doSave treats as no scheme and stores as null; any
     * other value must parse as a long.
     */
    private String editWorkflow = "";

    public void setWorkflow(String workflow) {
        editWorkflow = workflow;
    }

    private String editNotifications = "";

    public void setNotification(String notification) {
        editNotifications = notification;
    }

    private String editPermissions = "";

    public void setPermission(String permission) {
        editPermissions = permission;
    }

    private String screen = "";

    public void setScreen(String screen) {
        this.screen = screen;
    }

    private String jiraProjectTemplate = "";

    public void setJiraTemplates(String jiraProjectTemplate) {
        this.jiraProjectTemplate = jiraProjectTemplate;
    }

    private String issueType = "";

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    private String defaultAssignee = "";

    public void setDefaultAssignee(String assignee) {
        defaultAssignee = assignee;
    }

    private String fields = "";

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Null, like an empty array, means no categories were selected; doSave clears the category
     * fields in both cases.
     */
    private String[] projectCatIds = null;

    public void setProjectCatIds(String[] projectCatIds) {
        this.projectCatIds = projectCatIds;
    }

    /**
     * These four start as null rather than "", so doSave checks them for both null and empty.
     */
    private String components = null;

    public void setComponents(String components) {
        this.components = components;
    }

    private String projectRoles = null;

    public void setProjectRoles(String projectRoles) {
        this.projectRoles = projectRoles;
    }

    private String issueSecurity = null;

    public void setIssueSecurity(String issueSecurity) {
        this.issueSecurity = issueSecurity;
    }

    private String versions = null;

    public void setVersions(String versions) {
        this.versions = versions;
    }

    /**
     * The edit page reads getTemplate, which depends on setId having run for this request.
     */
    public String doEdit() throws Exception {
        // Only sysadmins should see this
        if (!globalPermissionManager.hasPermission(Permissions.ADMINISTER, getLoggedInUser())) {
            return SECURITY_BREACH;
        }
        return EDIT;
    }

    /**
     * Changes are made on the loaded template and written back only by updateTemplate at the end,
     * so an exception thrown while parsing stops the save before anything is persisted.
     */
    public String doSave() throws Exception {
        // Only sysadmins should see this
        if (!globalPermissionManager.hasPermission(Permissions.ADMINISTER, getLoggedInUser())) {
            return SECURITY_BREACH;
        }

        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(editId);

        // limit guide to 200 chars
        if ((editGuidance != null) && (editGuidance.length() > 200)) {
            editGuidance = editGuidance.substring(0, 200);
        }
        // A null guidance is stored as null; otherwise, for example, a 250-character text is
        // stored as its first 200 characters.
        projectTemplate.setGuidance(editGuidance);

        // An empty group limit clears the restriction by storing null; any other value is stored
        // as given.
        if (getGroupLimit().equals("")) {
            projectTemplate.setGroupLimit(null);
        } else {
            projectTemplate.setGroupLimit(getGroupLimit());
        }

        // This block and the five after it share one rule: "" becomes null, and any other value is
        // parsed as a scheme id, so "10100" becomes 10100L, while non-numeric text throws
        // NumberFormatException.
        if (editWorkflow.equals("")) {
            projectTemplate.setWorkflow(null);
        } else {
            projectTemplate.setWorkflow(Long.parseLong(editWorkflow));
        }

        if (editNotifications.equals("")) {
            projectTemplate.setNotification(null);
        } else {
            projectTemplate.setNotification(Long.parseLong(editNotifications));
        }

        if (editPermissions.equals("")) {
            projectTemplate.setPermissions(null);
        } else {
            projectTemplate.setPermissions(Long.parseLong(editPermissions));
        }

        if (screen.equals("")) {
            projectTemplate.setScreens(null);
        } else {
            projectTemplate.setScreens(Long.parseLong(screen));
        }

        if (issueType.equals("")) {
            projectTemplate.setIssueTypes(null);
        } else {
            projectTemplate.setIssueTypes(Long.parseLong(issueType));
        }

        if (fields.equals("")) {
            projectTemplate.setFieldLayouts(null);
        } else {
            projectTemplate.setFieldLayouts(Long.parseLong(fields));
        }

        // Falls back to PROJECT_LEAD when no assignee was posted; otherwise the posted value is
        // parsed as the assignee type code.
        Long defaultAssigneeLong = ProjectAssigneeTypes.PROJECT_LEAD;
        if (!defaultAssignee.equals("")) {
            defaultAssigneeLong = Long.parseLong(defaultAssignee);
        }
        projectTemplate.setDefaultAssignee(defaultAssigneeLong);


        // A null or empty array clears both the joined category string and the categories value.
        if (projectCatIds == null) {
            projectTemplate.setProjectCats(null);
            projectTemplate.setCategories(null);
        } else if (projectCatIds.length == 0) {
            projectTemplate.setProjectCats(null);
            projectTemplate.setCategories(null);
        } else {
            // Each id is parsed to Long, which rejects non-numeric ids, then joined with commas,
            // so {"3","7"} becomes "3,7", the format isCategorySelected reads back. setCategories
            // is left untouched on this branch.
            List<Long> projectCategories = new ArrayList<Long>();
            for (String categoryId : projectCatIds) {
                projectCategories.add(new Long(categoryId));
            }
            projectTemplate.setProjectCats(StringUtils.join(projectCategories, ","));
        }

        // Component, version, role and security scheme ids clear the reference when null or empty;
        // otherwise new Long parses the id and throws on non-numeric text.
        if ((components != null) && (!components.equals(""))) {
            projectTemplate.setComponentScheme(new Long(components));
        } else {
            projectTemplate.setComponentScheme(null);
        }

        if ((versions != null) && (!versions.equals(""))) {
            projectTemplate.setVersionsScheme(new Long(versions));
        } else {
            projectTemplate.setVersionsScheme(null);
        }

        if ((projectRoles != null) && (!projectRoles.equals(""))) {
            projectTemplate.setProjectRole(new Long(projectRoles));
        } else {
            projectTemplate.setProjectRole(null);
        }
        if ((issueSecurity != null) && (!issueSecurity.equals(""))) {
            projectTemplate.setSecurity(new Long(issueSecurity));
        } else {
            projectTemplate.setSecurity(null);
        }

        // Unlike the other fields, the Jira template key is only replaced when one was posted; an
        // absent or empty value keeps the stored key.
        if ((jiraProjectTemplate != null) && (!jiraProjectTemplate.equals(""))) {
            log.info("Saving " + jiraProjectTemplate);
            projectTemplate.setJiraTemplate(jiraProjectTemplate);
        }

        // Persists all changes; the redirect then sends the browser back to the template admin
        // page.
        projectTemplateService.updateTemplate(projectTemplate);

        return getRedirect("/secure/norsabexCPAdminCreateTemplate!default.jspa");
    }

    // Templates section

    public List<ExpandedProjectTemplate> getTemplates() {
        // The service is called twice, once for the debug count and once for the returned list;
        // both calls pass the current user.
        log.debug("Returning back " + projectTemplateService.getAllExpandedProjectTemplates(getLoggedInUser()).size());
        return projectTemplateService.getAllExpandedProjectTemplates(getLoggedInUser());
    }

    /**
     * Looks the template up by editId, so it returns the template for -1 unless setId has run.
     */
    public ProjectTemplate getTemplate() {
        return projectTemplateService.getTemplate(editId);
    }


    // Lists of base templates


    public List<Scheme> getWorkflows() {
        return workflowSchemeManager.getSchemeObjects();
    }

    public List<Scheme> getNotifications() {
        return notificationSchemeManager.getSchemeObjects();
    }

    public List<Scheme> getPermissions() {
        return permissionSchemeManager.getSchemeObjects();
    }

    /**
     * Copies the manager's collection into a new ArrayList so it can be returned as a List.
     */
    public List<IssueTypeScreenScheme> getScreens() {
        return new ArrayList<IssueTypeScreenScheme>(issueTypeScreenSchemeManager.getIssueTypeScreenSchemes());
    }

    public List<FieldConfigScheme> getIssueTypes() {
        return issueTypeSchemeManager.getAllSchemes();
    }

    /**
     * UNASSIGNED is offered first and only when the allow-unassigned application option is on;
     * PROJECT_LEAD is always offered, matching the default doSave uses when no assignee is posted.
     */
    public List<AssigneeType> getAssigneeTypes() {
        List<AssigneeType> list = new ArrayList<AssigneeType>();

        if (applicationProperties.getOption(APKeys.JIRA_OPTION_ALLOWUNASSIGNED)) {
            list.add(new AssigneeType(ProjectAssigneeTypes.getPrettyAssigneeType(ProjectAssigneeTypes.UNASSIGNED), ProjectAssigneeTypes.UNASSIGNED));
        }

        list.add(new AssigneeType(ProjectAssigneeTypes.getPrettyAssigneeType(ProjectAssigneeTypes.PROJECT_LEAD), ProjectAssigneeTypes.PROJECT_LEAD));

        return list;
    }

    /**
     * Tests whether an id occurs as a whole entry in a comma-separated list such as doSave builds.
     * For values "3,17" and id 7, startsWith("7,"), contains(",7,") and endsWith(",7") all fail,
     * so the 7 inside 17 does not match; id 17 matches through endsWith. A null id, a null list or
     * an empty list gives false.
     */
    public boolean isCategorySelected(Long projectCategoryId, String values) {
        if (values == null) {
            return false;
        }

        if (projectCategoryId == null) {
            return false;
        }
        log.debug(String.format(" value: %s id: %s - %s", values, projectCategoryId, values.equals(projectCategoryId.toString())));

        if (values.equals("")) {
            return false;
        }
        // A list with commas checks the first, middle and last positions separately; a single
        // entry needs an exact match.
        if (values.contains(",")) {
            if (values.startsWith(projectCategoryId + ",")) {
                return true;
            }
            if (values.contains("," + projectCategoryId + ",")) {
                return true;
            }
            if (values.endsWith("," + projectCategoryId)) {
                return true;
            }
        } else {
            if (values.equals(projectCategoryId.toString())) {
                return true;
            }
        }
        return false;
    }

    public List<ProjectTemplate> getAllProjectTemplates() {
        return projectTemplateService.getAllProjectTemplates();
    }

    public List<ProjectCategory> getProjectCategories() {
        log.debug("fetching project categories");
        return new ArrayList<ProjectCategory>(projectManager.getAllProjectCategories());
    }

    /**
     * Returns null rather than an empty list when no field layout schemes exist; otherwise the
     * manager is queried a second time for the result.
     */
    public List<FieldLayoutScheme> getFieldLayouts() {
        if (fieldLayoutManager.getFieldLayoutSchemes().size() == 0) {
            return null;
        }
        return fieldLayoutManager.getFieldLayoutSchemes();
    }

    /**
     * Returns only group names, the same string type doSave stores for the group limit.
     */
    public List<String> getGroups() {
        List<String> groupNames = new ArrayList<String>();
        for (Group group : groupManager.getAllGroups()) {
            groupNames.add(group.getName());
        }
        return groupNames;
    }

    /**
     * This getter and the next three pass lists straight through from the plugin's component,
     * version and role managers and from Jira's issue security scheme manager.
     */
    public List<ProjectComponentScheme> getProjectComponentBuckets() {
        return projectComponentTemplateManager.getBucketList();
    }

    public List<ProjectVersionScheme> getProjectVersionSchemes() {
        return projectVersionTemplateManager.getSchemes();
    }

    public List<RoleScheme> getProjectRoleSchemes() {
        return projectRoleTemplateManager.getAllSchemes();
    }

    public List<Scheme> getIssueSecuritySchemes() {
        return issueSecuritySchemeManager.getSchemeObjects();
    }
}
