package com.norsabex.jira.projectcreator;

import com.norsabex.jira.projectcreator.ao.ProjectTemplate;

/**
 * The settings that project creation applies: a template's own, and each one it leaves unset taken from the
 * template it is based on, and so on up
 */
public class EffectiveTemplate
{
    private String groupLimit;
    private String bluePrintId;
    private Long defaultAssignee;
    private Long permissions;
    private Long notification;
    private Long securityScheme;
    private Long workflow;
    private Long screens;
    private Long issueTypes;
    private Long fieldLayouts;
    private Long componentScheme;
    private Long versionsScheme;
    private Long projectRoleId;

    /**
     * Takes each setting that is still unset from the given template
     *
     * @param template The template itself first, then the ones it is based on
     * @param bluePrintId The template's jiraTemplate where that is not one of our own templates, else null
     */
    public void inheritFrom(ProjectTemplate template, String bluePrintId)
    {
        this.groupLimit = first(this.groupLimit, template.getGroupLimit());
        this.bluePrintId = first(this.bluePrintId, bluePrintId);
        this.defaultAssignee = first(this.defaultAssignee, template.getDefaultAssignee());
        this.permissions = first(this.permissions, template.getPermissions());
        this.notification = first(this.notification, template.getNotification());
        this.securityScheme = first(this.securityScheme, template.getSecurity());
        this.workflow = first(this.workflow, template.getWorkflow());
        this.screens = first(this.screens, template.getScreens());
        this.issueTypes = first(this.issueTypes, template.getIssueTypes());
        this.fieldLayouts = first(this.fieldLayouts, template.getFieldLayouts());
        this.componentScheme = first(this.componentScheme, template.getComponentScheme());
        this.versionsScheme = first(this.versionsScheme, template.getVersionsScheme());
        this.projectRoleId = first(this.projectRoleId, template.getProjectRole());
    }

    private static <T> T first(T value, T inherited)
    {
        return value != null ? value : inherited;
    }

    public String getGroupLimit()
    {
        return groupLimit;
    }

    public String getBluePrintId()
    {
        return bluePrintId;
    }

    public Long getDefaultAssignee()
    {
        return defaultAssignee;
    }

    public Long getPermissions()
    {
        return permissions;
    }

    public Long getNotification()
    {
        return notification;
    }

    public Long getSecurityScheme()
    {
        return securityScheme;
    }

    public Long getWorkflow()
    {
        return workflow;
    }

    public Long getScreens()
    {
        return screens;
    }

    public Long getIssueTypes()
    {
        return issueTypes;
    }

    public Long getFieldLayouts()
    {
        return fieldLayouts;
    }

    public Long getComponentScheme()
    {
        return componentScheme;
    }

    public Long getVersionsScheme()
    {
        return versionsScheme;
    }

    public Long getProjectRoleId()
    {
        return projectRoleId;
    }
}
