// Stand-in for Jira's GroupManager: the groups of the data file and who is in them.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupManager {
    private final UserManager userManager;
    private final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();

    public GroupManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void addUserToGroup(String userName, String groupName) {
        // Jira's version takes an existing User and Group, but here an unknown group is created,
        // and a null user name only creates it.
        members.computeIfAbsent(groupName, name -> new LinkedHashSet<String>());
        if (userName != null) {
            members.get(groupName).add(userName);
        }
    }

    public boolean groupExists(String name) {
        return members.containsKey(name);
    }

    public Group getGroup(String name) {
        return groupExists(name) ? new Group(name) : null;
    }

    public Collection<Group> getAllGroups() {
        List<Group> groups = new ArrayList<Group>();
        for (String name : members.keySet()) {
            groups.add(new Group(name));
        }
        return groups;
    }

    public boolean isUserInGroup(String userName, String groupName) {
        // Names match exactly here, while Jira compares user and group names case-insensitively.
        return groupExists(groupName) && members.get(groupName).contains(userName);
    }

    public Collection<User> getUsersInGroup(String groupName) {
        List<User> users = new ArrayList<User>();
        for (String name : members.getOrDefault(groupName, new LinkedHashSet<String>())) {
            users.add(userManager.getUserByName(name));
        }
        return users;
    }

    public Collection<String> getGroupNamesForUser(User user) {
        List<String> names = new ArrayList<String>();
        for (String groupName : members.keySet()) {
            if (isUserInGroup(user.getName(), groupName)) {
                names.add(groupName);
            }
        }
        return names;
    }
}
