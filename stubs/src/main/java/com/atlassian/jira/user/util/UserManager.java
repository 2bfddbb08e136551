// Stand-in for Jira's UserManager: the users of the stand-in's data file.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Looks up users by case-sensitive name, unlike Jira, where usernames ignore case.
 */
public class UserManager {
    private final Map<String, ApplicationUser> users = new LinkedHashMap<String, ApplicationUser>();

    public void addUser(ApplicationUser user) {
        users.put(user.getName(), user);
    }

    public ApplicationUser getUserByName(String name) {
        return name == null ? null : users.get(name);
    }

    public ApplicationUser getUserByKey(String key) {
        for (ApplicationUser user : users.values()) {
            if (user.getKey().equals(key)) {
                return user;
            }
        }
        return null;
    }
}
