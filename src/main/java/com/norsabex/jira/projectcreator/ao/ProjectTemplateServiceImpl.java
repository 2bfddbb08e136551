/*
 * Stores project templates and the records of projects created from them through ActiveObjects,
 * and keeps two comma-joined group lists in the application properties. A template can be made
 * empty, copied from another template, or filled from a live project's schemes. When filled from a
 * project, component, version and role schemes are created alongside it and linked by id.
 * getEffectiveTemplate walks the chain of templates linked through their jiraTemplate value and
 * fills each unset setting from the nearest template that has it. expand resolves stored category
 * ids into names for display, and canUserCreate compares a user's groups with the stored list of
 * groups allowed to create.
 */
package com.norsabex.jira.projectcreator.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldConfigurationScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectAssigneeTypes;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.norsabex.jira.projectcreator.EffectiveTemplate;
import com.norsabex.jira.projectcreator.ExpandedProjectTemplate;
import com.norsabex.jira.projectcreator.ao.roles.ProjectRoleTemplateManager;
import com.norsabex.jira.projectcreator.ao.roles.RoleScheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ProjectTemplateServiceImpl implements ProjectTemplateService
{
    /**
     * A jiraTemplate that starts with this prefix points at another template in this store; the
     * text after the prefix is that template's numeric id.
     */
    private static final String LOCAL_TEMPLATE_PREFIX = "norsabex-ptemplate-";
    /**
     * Application property keys whose values are group names joined by commas; an unset or empty
     * value means no groups.
     */
    private static final String GROUPS_WITH_RIGHTS = "com.norsabex.jira.projectcreator.groupsWithRights";
    private static final String GROUP_OF_OWNER_USERS = "com.norsabex.jira.projectcreator.groupOfOwnerUsers";

    private final ActiveObjects activeObjects;
    private final ApplicationProperties applicationProperties;
    private final GroupManager groupManager;
    private final ProjectManager projectManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final NotificationSchemeManager notificationSchemeManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final ProjectComponentTemplateManager projectComponentTemplateManager;
    private final ProjectVersionTemplateManager projectVersionTemplateManager;
    private final ProjectRoleTemplateManager projectRoleTemplateManager;

    public ProjectTemplateServiceImpl(ActiveObjects activeObjects, ApplicationProperties applicationProperties, GroupManager groupManager, ProjectManager projectManager, PermissionSchemeManager permissionSchemeManager, NotificationSchemeManager notificationSchemeManager, IssueSecuritySchemeManager issueSecuritySchemeManager, WorkflowSchemeManager workflowSchemeManager, IssueTypeScreenSchemeManager issueTypeScreenSchemeManager, IssueTypeSchemeManager issueTypeSchemeManager, FieldLayoutManager fieldLayoutManager, ProjectComponentTemplateManager projectComponentTemplateManager, ProjectVersionTemplateManager projectVersionTemplateManager, ProjectRoleTemplateManager projectRoleTemplateManager)
    {
        this.activeObjects = activeObjects;
        this.applicationProperties = applicationProperties;
        this.groupManager = groupManager;
        this.projectManager = projectManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.projectComponentTemplateManager = projectComponentTemplateManager;
        this.projectVersionTemplateManager = projectVersionTemplateManager;
        this.projectRoleTemplateManager = projectRoleTemplateManager;
    }

    @Override
    public List<ProjectTemplate> getAllProjectTemplates()
    {
        // ActiveObjects answers an array; copying it into an ArrayList gives callers a list they
        // can add to or remove from, which a bare Arrays.asList view would not allow.
        return new ArrayList<ProjectTemplate>(Arrays.asList(activeObjects.find(ProjectTemplate.class)));
    }

    @Override
    public ProjectTemplate getTemplate(int id)
    {
        // Answers null when no template has this id, and several methods below return null
        // themselves in that case.
        return activeObjects.get(ProjectTemplate.class, id);
    }

    @Override
    public void deleteTemplate(int id)
    {
        activeObjects.delete(getTemplate(id));
    }

    @Override
    public ProjectTemplate createNewTemplate(String name)
    {
        // Every new template starts with the project lead as default assignee;
        // createTemplateFromProject then replaces this with the project's own assignee type.
        final ProjectTemplate projectTemplate = activeObjects.create(ProjectTemplate.class);
        projectTemplate.setName(name);
        projectTemplate.setDefaultAssignee(ProjectAssigneeTypes.PROJECT_LEAD);
        projectTemplate.save();

        return projectTemplate;
    }

    @Override
    public void updateTemplate(ProjectTemplate template)
    {
        template.save();
    }

    @Override
    public ProjectTemplate createTemplateFromProject(String name, Long id)
    {
        Project project = projectManager.getProjectObj(id);
        // An unknown project id returns null before anything is created, so no empty template is
        // left behind.
        if (project == null)
        {
            return null;
        }

        ProjectTemplate projectTemplate = createNewTemplate(name);
        projectTemplate.setPermissions(permissionSchemeManager.getSchemeFor(project).getId());
        projectTemplate.setNotification(notificationSchemeManager.getSchemeFor(project).getId());
        // A project may have no issue security scheme; the template's security setting then stays
        // unset, and getEffectiveTemplate can fill it from a base template.
        if (issueSecuritySchemeManager.getSchemeFor(project) != null)
        {
            projectTemplate.setSecurity(issueSecuritySchemeManager.getSchemeFor(project).getId());
        }
        projectTemplate.setWorkflow(workflowSchemeManager.getSchemeFor(project).getId());
        projectTemplate.setScreens(issueTypeScreenSchemeManager.getIssueTypeScreenScheme(project).getId());
        projectTemplate.setIssueTypes(issueTypeSchemeManager.getConfigScheme(project).getId());
        // The field configuration scheme may also be null, in which case fieldLayouts stays unset.
        FieldConfigurationScheme fieldConfigurationScheme = fieldLayoutManager.getFieldConfigurationScheme(project);
        if (fieldConfigurationScheme != null)
        {
            projectTemplate.setFieldLayouts(fieldConfigurationScheme.getId());
        }
        projectTemplate.setDefaultAssignee(project.getAssigneeType());
        if (project.getProjectCategoryObject() != null)
        {
            // Only one category id is stored here, while expand reads projectCats as a
            // comma-separated list of ids.
            projectTemplate.setProjectCats(project.getProjectCategoryObject().getId().toString());
        }

        // Each helper builds a new scheme under the template's name from the project's components,
        // versions or roles, and a null answer leaves that link unset. The int ActiveObjects ID is
        // widened to the long the template stores.
        ProjectComponentScheme componentScheme = projectComponentTemplateManager.createSchemeFromProject(name, id);
        if (componentScheme != null)
        {
            projectTemplate.setComponentScheme((long) componentScheme.getID());
        }
        ProjectVersionScheme versionScheme = projectVersionTemplateManager.createSchemeFromProject(name, id);
        if (versionScheme != null)
        {
            projectTemplate.setVersionsScheme((long) versionScheme.getID());
        }
        RoleScheme roleScheme = projectRoleTemplateManager.createSchemeFromProject(name, id);
        if (roleScheme != null)
        {
            projectTemplate.setProjectRole((long) roleScheme.getID());
        }

        // The template was already saved once in createNewTemplate; this second save writes
        // everything set since then.
        updateTemplate(projectTemplate);
        return projectTemplate;
    }

    @Override
    public ProjectTemplate cloneTemplate(String name, int id)
    {
        ProjectTemplate original = getTemplate(id);
        // A missing source template returns null and nothing is created.
        if (original == null)
        {
            return null;
        }

        ProjectTemplate clone = createNewTemplate(name);
        // The clone gets the new name and its own id but copies every other setting, including the
        // component, version and role scheme ids. Both templates therefore point at the same
        // schemes, not at copies of them.
        clone.setNotification(original.getNotification());
        clone.setWorkflow(original.getWorkflow());
        clone.setPermissions(original.getPermissions());
        clone.setScreens(original.getScreens());
        clone.setIssueTypes(original.getIssueTypes());
        clone.setFieldLayouts(original.getFieldLayouts());
        clone.setDefaultAssignee(original.getDefaultAssignee());
        clone.setComponentScheme(original.getComponentScheme());
        clone.setVersionsScheme(original.getVersionsScheme());
        clone.setProjectRole(original.getProjectRole());
        clone.setSecurity(original.getSecurity());
        clone.setDescription(original.getDescription());
        clone.setGuidance(original.getGuidance());
        clone.setGroupLimit(original.getGroupLimit());
        clone.setJiraTemplate(original.getJiraTemplate());
        clone.setProjectCats(original.getProjectCats());
        clone.setCategories(original.getCategories());

        updateTemplate(clone);
        return clone;
    }

    @Override
    public ExpandedProjectTemplate getThisExpandedProjectTemplate(int id, User u)
    {
        ProjectTemplate projectTemplate = getTemplate(id);

        return projectTemplate == null ? null : expand(projectTemplate);
    }

    private ExpandedProjectTemplate expand(ProjectTemplate projectTemplate)
    {
        // categories stays null when projectCats is null or empty, but becomes an empty map when
        // every listed id is unknown, so ExpandedProjectTemplate can receive either one.
        Map<Long, String> categories = null;
        if (StringUtils.isNotEmpty(projectTemplate.getProjectCats()))
        {
            categories = new HashMap<Long, String>();
            // For example, "10001,10002" where only 10001 exists gives a map of 10001 to that
            // category's name. Long.parseLong throws NumberFormatException on any entry that is
            // not a plain number, such as one with a space after the comma.
            for (String categoryId : projectTemplate.getProjectCats().split(","))
            {
                ProjectCategory projectCategory = projectManager.getProjectCategoryObject(Long.parseLong(categoryId));
                if (projectCategory != null)
                {
                    categories.put(projectCategory.getId(), projectCategory.getName());
                }
            }
        }

        return new ExpandedProjectTemplate(projectTemplate.getID(), projectTemplate.getName(), projectTemplate.getGuidance(), projectTemplate.getGroupLimit(), categories);
    }

    @Override
    public List<ExpandedProjectTemplate> getAllExpandedProjectTemplates(User u)
    {
        List<ExpandedProjectTemplate> expandedProjectTemplates = new ArrayList<ExpandedProjectTemplate>();
        for (ProjectTemplate projectTemplate : getAllProjectTemplates())
        {
            expandedProjectTemplates.add(expand(projectTemplate));
        }

        return expandedProjectTemplates;
    }

    @Override
    public List<String> getGroupsWithRights()
    {
        return getGroupList(GROUPS_WITH_RIGHTS);
    }

    @Override
    public void setGroupsWithRights(List<String> rightsGroups)
    {
        // getGroupList splits the stored value on commas, so this join and that split must stay in
        // step. An empty list is stored as an empty string and reads back as no groups.
        applicationProperties.setString(GROUPS_WITH_RIGHTS, StringUtils.join(rightsGroups, ","));
    }

    @Override
    public boolean canUserCreate(User u)
    {
        // The first group the user belongs to decides the answer; with no groups configured the
        // loop does not run and the answer is false.
        for (String group : getGroupsWithRights())
        {
            if (groupManager.isUserInGroup(u.getName(), group))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<String> getGroupOfOwnerUsers()
    {
        return getGroupList(GROUP_OF_OWNER_USERS);
    }

    @Override
    public void setGroupOfOwnerUsers(List<String> allowedGroups)
    {
        applicationProperties.setString(GROUP_OF_OWNER_USERS, StringUtils.join(allowedGroups, ","));
    }

    private List<String> getGroupList(String key)
    {
        List<String> groups = new ArrayList<String>();
        // An unset or empty value gives an empty list, and "a,b" gives [a, b]. String.split does
        // not trim, so spaces around a name stay part of it.
        if (StringUtils.isNotEmpty(applicationProperties.getString(key)))
        {
            groups.addAll(Arrays.asList(applicationProperties.getString(key).split(",")));
        }

        return groups;
    }

    @Override
    public EffectiveTemplate getEffectiveTemplate(int id)
    {
        ProjectTemplate projectTemplate = getTemplate(id);
        if (projectTemplate == null)
        {
            return null;
        }

        EffectiveTemplate effectiveTemplate = new EffectiveTemplate();
        // seen holds the id of every template visited, so a chain that loops back, such as a
        // template based on itself, ends instead of running forever.
        Set<Integer> seen = new HashSet<Integer>();
        // Example: template 3 has its workflow set and jiraTemplate "norsabex-ptemplate-5", and
        // template 5 has permissions set and a jiraTemplate without the prefix. The first pass
        // takes 3's settings with no blueprint, and the second fills permissions from 5 and takes
        // 5's jiraTemplate as bluePrintId. The chain then ends because that value has no prefix.
        while (projectTemplate != null && seen.add(projectTemplate.getID()))
        {
            String jiraTemplate = projectTemplate.getJiraTemplate();
            boolean basedOnTemplate = jiraTemplate != null && jiraTemplate.startsWith(LOCAL_TEMPLATE_PREFIX);
            // Only a non-empty jiraTemplate without the prefix counts as a blueprint id. A link to
            // a local template, or an empty string, passes null so that bluePrintId is left for a
            // template further up the chain.
            effectiveTemplate.inheritFrom(projectTemplate, basedOnTemplate || "".equals(jiraTemplate) ? null : jiraTemplate);
            // Integer.parseInt throws NumberFormatException when the text after the prefix is not
            // a number. An id with no template behind it gives null, and that ends the loop.
            projectTemplate = basedOnTemplate ? getTemplate(Integer.parseInt(jiraTemplate.substring(LOCAL_TEMPLATE_PREFIX.length()))) : null;
        }

        return effectiveTemplate;
    }

    @Override
    public void registerCreation(Long pid, Integer template, String username)
    {
        // Records one row per created project, holding the creating user's name and the current
        // time.
        final ProjectCreated projectCreated = activeObjects.create(ProjectCreated.class);
        projectCreated.setPid(pid);
        projectCreated.setTemplate(template);
        projectCreated.setCreator(username);
        projectCreated.setCreation(new Date());
        projectCreated.save();
    }

    @Override
    public List<ProjectCreated> getAllProjectCreationsForTemplate(Integer template)
    {
        List<ProjectCreated> creations = new ArrayList<ProjectCreated>();
        // The filtering runs in memory over every creation record. Integer.equals compares values,
        // so records match on the id number and not on object identity.
        for (ProjectCreated projectCreated : getAllProjectCreations())
        {
            if (template.equals(projectCreated.getTemplate()))
            {
                creations.add(projectCreated);
            }
        }

        return creations;
    }

    @Override
    public int getNumProjectCreationsForTemplate(Integer template)
    {
        // Counts by building the whole filtered list first.
        return getAllProjectCreationsForTemplate(template).size();
    }

    @Override
    public List<ProjectCreated> getAllProjectCreations()
    {
        // Arrays.asList is fixed-size, so callers cannot add to or remove from this list, unlike
        // the list answered by getAllProjectTemplates.
        return Arrays.asList(activeObjects.find(ProjectCreated.class));
    }
}
