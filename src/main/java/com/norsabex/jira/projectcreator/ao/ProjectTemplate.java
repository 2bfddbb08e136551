/*
 * Defines the ActiveObjects entity for a project template: a name, a set of Long settings, and
 * short text fields. Each getter and setter pair maps to one column of the template row.
 */
package com.norsabex.jira.projectcreator.ao;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;

/**
 * ActiveObjects wrapper for storing template details
 */
public interface ProjectTemplate extends Entity
{
    String getName();

    void setName(String name);

    Long getNotification();

    void setNotification(Long notification);

    Long getWorkflow();

    void setWorkflow(Long workflow);

    Long getPermissions();

    void setPermissions(Long permissions);

    Long getScreens();

    void setScreens(Long screens);

    Long getIssueTypes();

    void setIssueTypes(Long issueTypes);

    Long getFieldLayouts();

    void setFieldLayouts(Long fieldLayouts);

    Long getDefaultAssignee();

    void setDefaultAssignee(Long defaultAssignee);

    Long getComponentScheme();

    void setComponentScheme(Long componentScheme);

    Long getVersionsScheme();

    void setVersionsScheme(Long versionsScheme);

    Long getProjectRole();

    void setProjectRole(Long projectRole);

    Long getSecurity();

    void setSecurity(Long scheme);

    /**
     * The 200-character limit on this setter sizes the single column that getDescription also
     * reads.
     */
    @StringLength(200)
    void setDescription(String description);

    String getDescription();

    @StringLength(200)
    void setGuidance(String guidance);

    String getGuidance();

    /**
     * The group limit is kept as one string of at most 200 characters, not as a list.
     */
    @StringLength(200)
    void setGroupLimit(String groups);

    String getGroupLimit();

    /**
     * Unlimited length lets the Jira template id exceed the default string column size.
     */
    @StringLength(StringLength.UNLIMITED)
    String getJiraTemplate();

    void setJiraTemplate(String templateId);

    /**
     * Project categories get unlimited length. The separate categories field has no annotation, so
     * the default ActiveObjects string length applies to it.
     */
    @StringLength(StringLength.UNLIMITED)
    String getProjectCats();

    void setProjectCats(String cats);

    String getCategories();

    void setCategories(String cats);
}
