/*
 * Collects group and user names for one role id. Names are appended in call order, duplicates and
 * nulls included, and the getters return the live lists, so callers can change them.
 */
package com.norsabex.jira.projectcreator.dao;

import java.util.ArrayList;
import java.util.List;

public class ProjectRoleListing {
    private final Long roleId;
    private final List<String> groups = new ArrayList<String>();
    private final List<String> users = new ArrayList<String>();

    public ProjectRoleListing(Long roleId) {
        this.roleId = roleId;
    }

    public void addGroup(String group) {
        groups.add(group);
    }

    public void addUser(String user) {
        users.add(user);
    }

    public Long getRoleId() {
        return roleId;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<String> getUsers() {
        return users;
    }
}
