/*
 * ActiveObjects entity in the BLESSED_TEMPLATE table that stores only a project key.
 */
package com.norsabex.jira.projectcreator.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Table;

@Table("BLESSED_TEMPLATE")
public interface BlessedProjectTemplate extends Entity
{
    public String getKey();

    public void setKey(String key);
}
