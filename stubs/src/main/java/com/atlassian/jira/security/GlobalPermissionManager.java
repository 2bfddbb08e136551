// Stand-in for Jira's GlobalPermissionManager: ADMINISTER is held by the members of jira-administrators.
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.security.groups.GroupManager;

public class GlobalPermissionManager {
    protected final GroupManager groupManager;

    public GlobalPermissionManager(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    /**
     * Other permissions are always false here; Jira checks each permission's configured groups.
     */
    public boolean hasPermission(int permission, User user) {
        return user != null && permission == Permissions.ADMINISTER
                && groupManager.isUserInGroup(user.getName(), "jira-administrators");
    }
}
