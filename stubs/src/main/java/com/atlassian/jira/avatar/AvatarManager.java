// Stand-in for Jira's AvatarManager: the default avatar of each kind.
package com.atlassian.jira.avatar;

public class AvatarManager {
    public Long getDefaultAvatarId(Avatar.Type type) {
        return type == Avatar.Type.PROJECT ? 10011L : 10122L;
    }
}
