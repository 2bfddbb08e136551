/*
 * ActiveObjects entity for a named, described version template that belongs to a
 * ProjectVersionScheme through its scheme reference.
 */
package com.norsabex.jira.projectcreator.ao;

import net.java.ao.Entity;

public interface ProjectVersion extends Entity
{
    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    ProjectVersionScheme getProjectVersionScheme();

    void setProjectVersionScheme(ProjectVersionScheme projectVersionScheme);

}
