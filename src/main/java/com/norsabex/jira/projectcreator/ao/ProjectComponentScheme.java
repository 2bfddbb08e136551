/*
 * ActiveObjects entity in the PCOMP_BUCKET table: a named scheme whose template components are
 * reached through a one-to-many relation.
 */
package com.norsabex.jira.projectcreator.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Table;

@Table("PCOMP_BUCKET")
public interface ProjectComponentScheme extends Entity
{
    void setName(String name);

    String getName();

    @OneToMany
    public ProjectComponent[] getProjectComponents();
}
