// Stand-in for Jira's PermissionManager: global permissions as GlobalPermissionManager; a project is administered by administrators and its lead.
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.groups.GroupManager;

public class PermissionManager extends GlobalPermissionManager {
    public PermissionManager(GroupManager groupManager) {
        super(groupManager);
    }

    public boolean hasPermission(int permission, Project project, User user) {
        return user != null && (hasPermission(Permissions.ADMINISTER, user) || user.getName().equals(project.getLeadUserName()));
    }
}
