/*
 * Checks the REST resource for the two group lists, "create" and "owner". Names can be added,
 * listed and removed, and each change answers the list as it stands afterwards. Only
 * administrators may reach the resource.
 */
package com.norsabex.jira.projectcreator.rest;

import static org.junit.Assert.assertEquals;

import com.norsabex.jira.projectcreator.HostTestSupport;

import org.junit.Test;

public class ProjectTemplateAccessEndPointTest extends HostTestSupport {

    @Test
    public void administratorsListAddAndRemoveTheGroupsOfEachKind() throws Exception {
        assertEquals("[]", get("admin", REST + "/access/list/create").body);
        form("POST", "admin", REST + "/access/list/create", "name", "jira-users");
        form("POST", "admin", REST + "/access/list/create", "name", "jira-developers");
        // Adding a name that is already present leaves the list unchanged, with no duplicate, and
        // keeps the order in which names were first added.
        assertEquals("[\"jira-users\",\"jira-developers\"]", form("POST", "admin", REST + "/access/list/create", "name", "jira-users").body);
        assertEquals("[\"project-leads\"]", form("POST", "admin", REST + "/access/list/owner", "name", "project-leads").body);

        // Removing a name from the create list leaves the owner list untouched.
        assertEquals("[\"jira-developers\"]", form("POST", "admin", REST + "/access/delete/create", "name", "jira-users").body);
        assertEquals("[\"jira-developers\"]", get("admin", REST + "/access/list/create").body);
        assertEquals("[\"project-leads\"]", get("admin", REST + "/access/list/owner").body);
    }

    @Test
    public void onlyAdministratorsReachTheGroups() throws Exception {
        for (String user : new String[]{null, "bob"}) {
            assertEquals(401, get(user, REST + "/access/list/create").status);
            assertEquals(401, form("POST", user, REST + "/access/list/create", "name", "jira-users").status);
            assertEquals(401, form("POST", user, REST + "/access/delete/create", "name", "jira-users").status);
        }
        // The refused requests added nothing.
        assertEquals("[]", get("admin", REST + "/access/list/create").body);
    }
}
