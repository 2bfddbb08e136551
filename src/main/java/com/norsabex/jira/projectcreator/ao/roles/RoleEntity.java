/*
 * Active Objects entity stored in table PROLE_ITEM: one actor row linking a role ID to a group
 * name or a user name and key, owned by one RoleScheme.
 */
package com.norsabex.jira.projectcreator.ao.roles;

import net.java.ao.Entity;
import net.java.ao.schema.Table;

@Table("PROLE_ITEM")
public interface RoleEntity extends Entity {
    public Long getRoleId();
    public void setRoleId(Long roleId);

    public String getGroupName();
    public void setGroupName(String groupName);

    public String getUserName();
    public void setUserName(String userName);

    public String getUserKey();
    public void setUserKey(String userKey);

    public RoleScheme getRoleScheme();
    public void setRoleScheme(RoleScheme roleScheme);
}
