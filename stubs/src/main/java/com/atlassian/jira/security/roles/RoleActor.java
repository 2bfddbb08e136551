// Stand-in for Jira's RoleActor: a group or a user (by key) in a project role, and the users that stand for it.
package com.atlassian.jira.security.roles;

import com.atlassian.crowd.embedded.api.User;

import java.util.Set;

public class RoleActor {
    private final String type;
    private final String parameter;
    private final Set<User> users;

    public RoleActor(String type, String parameter, Set<User> users) {
        this.type = type;
        this.parameter = parameter;
        this.users = users;
    }

    public String getType() {
        return type;
    }

    public String getParameter() {
        return parameter;
    }

    public Set<User> getUsers() {
        return users;
    }
}
