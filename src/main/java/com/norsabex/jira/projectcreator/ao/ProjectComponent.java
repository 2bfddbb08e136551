/*
 * Defines the ActiveObjects entity for a component record, holding a name, default assignee and
 * description, and linking each component to one ProjectComponentScheme.
 */
package com.norsabex.jira.projectcreator.ao;

import net.java.ao.Entity;

public interface ProjectComponent extends Entity
{
    String getName();

    void setName(String name);

    String getDefaultAssignee();

    void setDefaultAssignee(String user);

    String getDescription();

    void setDescription(String description);

    ProjectComponentScheme getProjectComponentBucket();

    void setProjectComponentBucket(ProjectComponentScheme scheme);
}
