/*
 * Groups user names and group names by project role id. The first add for an id creates that
 * role's listing, and later adds append to it. getAllItems returns all the listings at once.
 */
package com.norsabex.jira.projectcreator.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectRoleCollection {
    /**
     * HashMap keyed by role id, so the order of getAllItems follows hashing, not insertion.
     */
    Map<Long, ProjectRoleListing> projectRoleListingsMap = new HashMap<Long, ProjectRoleListing>();

    public void addGroupToRole(String group, Long projectRoleId) {
        ProjectRoleListing projectRoleListing = projectRoleListingsMap.get(projectRoleId);

        // An id seen for the first time gets a fresh listing; HashMap also accepts a null id as a
        // key.
        if (projectRoleListing == null) {
            projectRoleListing = new ProjectRoleListing(projectRoleId);
        }

        projectRoleListing.addGroup(group);
        // This put is what stores a newly created listing; for an existing one it replaces the
        // entry with the same object.
        projectRoleListingsMap.put(projectRoleId, projectRoleListing);
    }

    public void addUserToRole(String user, Long projectRoleId) {
        ProjectRoleListing projectRoleListing = projectRoleListingsMap.get(projectRoleId);

        if (projectRoleListing == null) {
            projectRoleListing = new ProjectRoleListing(projectRoleId);
        }

        projectRoleListing.addUser(user);

        projectRoleListingsMap.put(projectRoleId, projectRoleListing);
    }

    public List<ProjectRoleListing> getAllItems() {
        // A new list is built on each call, so changing it leaves the map alone, but the listing
        // objects in it are shared.
        return new ArrayList<ProjectRoleListing>(projectRoleListingsMap.values());
    }


}
