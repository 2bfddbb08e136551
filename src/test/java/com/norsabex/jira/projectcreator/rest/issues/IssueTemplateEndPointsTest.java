/*
 * Covers creating, listing, renaming, reading and deleting issue templates through their REST
 * collection, and checks that only administrators reach it.
 */
package com.norsabex.jira.projectcreator.rest.issues;

import static org.junit.Assert.assertEquals;

import com.norsabex.jira.projectcreator.HostTestSupport;

import org.junit.Test;

public class IssueTemplateEndPointsTest extends HostTestSupport {
    private static final String TEMPLATES = REST + "/issues/templates";

    @Test
    public void administratorsManageIssueTemplates() throws Exception {
        // Each POST answers with the stored template, whose id addresses it in the later PUT and
        // DELETE.
        int bug = json("POST", "admin", TEMPLATES, "{'name':'Bug report'}").json().get("id").asInt();
        int story = json("POST", "admin", TEMPLATES, "{'name':'Story'}").json().get("id").asInt();
        assertEquals("[Bug report, Story]", get("admin", TEMPLATES).json().findValuesAsText("name").toString());

        // PUT answers with the updated template, and a fresh GET shows the rename was stored.
        assertEquals("User story", json("PUT", "admin", TEMPLATES + "/" + story, "{'name':'User story'}").json().get("name").asText());
        assertEquals("User story", get("admin", TEMPLATES + "/" + story).json().get("name").asText());

        // DELETE answers with the removed template, so its name can be checked.
        assertEquals("Bug report", call("DELETE", "admin", TEMPLATES + "/" + bug, null, null).json().get("name").asText());
        assertEquals("[User story]", get("admin", TEMPLATES).json().findValuesAsText("name").toString());
    }

    @Test
    public void onlyAdministratorsReachIssueTemplates() throws Exception {
        // Anonymous (null) and non-admin callers are refused for reading and creating; the empty
        // list afterwards shows the refused POSTs stored nothing.
        for (String user : new String[]{null, "bob"}) {
            assertEquals(401, get(user, TEMPLATES).status);
            assertEquals(401, json("POST", user, TEMPLATES, "{'name':'Bug report'}").status);
        }
        assertEquals("[]", get("admin", TEMPLATES).body);
    }
}
