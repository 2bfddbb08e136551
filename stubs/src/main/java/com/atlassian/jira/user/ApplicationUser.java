// Stand-in for Jira's ApplicationUser: a user with a key, a name and a display name in directory 1.
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public class ApplicationUser implements User {
    private final String key;
    private final String name;
    private final String displayName;

    public ApplicationUser(String key, String name, String displayName) {
        this.key = key;
        this.name = name;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDirectoryId() {
        return 1L;
    }

    public User getDirectoryUser() {
        return this;
    }
}
