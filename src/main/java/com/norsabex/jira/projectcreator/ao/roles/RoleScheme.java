/*
 * Active Objects entity stored in table PROLE_SCHEME: a named scheme with a description and a
 * blank flag, whose actor rows are reached one-to-many.
 */
package com.norsabex.jira.projectcreator.ao.roles;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Table;

@Table("PROLE_SCHEME")
public interface RoleScheme extends Entity {
    public String getName();
    public void setName(String name);
    public String getDescription();
    public void setDescription(String description);
    public Boolean getBlank();
    public void setBlank(Boolean blank);

    @OneToMany
    public RoleEntity[] getRoleEntitys();
}
