/*
 * Tests the version scheme endpoints: administrators create named schemes, add, rename, read and
 * delete versions within them, and build a scheme from a project's versions. Version names must be
 * unique within their scheme but may repeat across schemes, and scheme names are unique regardless
 * of case. ProjectVersion rows, read through ActiveObjects, show that deleting a scheme removes
 * its versions.
 */
package com.norsabex.jira.projectcreator.rest.versions;

import static org.junit.Assert.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.norsabex.jira.projectcreator.HostTestSupport;
import com.norsabex.jira.projectcreator.ao.ProjectVersion;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class ProjectVersionEndPointTest extends HostTestSupport {
    private static final String VERSIONS = REST + "/versions";

    @Test
    public void administratorsManageVersionSchemesAndTheirVersions() throws Exception {
        int scheme = json("POST", "admin", VERSIONS + "/schemes", "{'name':'Releases'}").json().get("id").asInt();
        // Each version is posted under its scheme's id and answers with its own id, which the
        // later paths use.
        int version = json("POST", "admin", VERSIONS + "/version/" + scheme, "{'name':'1.0','description':'First'}").json().get("id").asInt();
        int other = json("POST", "admin", VERSIONS + "/version/" + scheme, "{'name':'2.0'}").json().get("id").asInt();

        // The path carries both scheme and version ids; a field left out of the body, such as
        // description, keeps its value.
        assertEquals("1.1", json("PUT", "admin", VERSIONS + "/version/" + scheme + "/" + version, "{'id':" + version + ",'name':'1.1'}").json().get("name").asText());
        JsonNode read = get("admin", VERSIONS + "/version/" + scheme + "/" + version).json();
        assertEquals("1.1", read.get("name").asText());
        assertEquals("First", read.get("description").asText());
        // the path names the version; its own name may be sent again, another's not
        assertEquals("Patch", json("PUT", "admin", VERSIONS + "/version/" + scheme + "/" + version, "{'id':" + other + ",'name':'1.1','description':'Patch'}").json().get("description").asText());
        // The body's id pointed at 2.0, yet 2.0 is untouched, so the path alone decides which
        // version changes.
        assertEquals("2.0", get("admin", VERSIONS + "/version/" + scheme + "/" + other).json().get("name").asText());
        // Taking another version's name within the same scheme is refused.
        assertEquals(400, json("PUT", "admin", VERSIONS + "/version/" + scheme + "/" + version, "{'name':'2.0'}").status);
        assertEquals("Rel", json("PUT", "admin", VERSIONS + "/schemes/" + scheme, "{'name':'Rel'}").json().get("name").asText());
        assertEquals("Rel", get("admin", VERSIONS + "/schemes/" + scheme).json().get("name").asText());

        // Deleting a version answers with the versions left in its scheme.
        assertEquals("[2.0]", call("DELETE", "admin", VERSIONS + "/version/" + scheme + "/" + version, null, null).json().findValuesAsText("name").toString());
        assertEquals(404, get("admin", VERSIONS + "/version/" + scheme + "/" + version).status);
        assertEquals("[2.0]", get("admin", VERSIONS + "/schemes").json().get(0).get("projectVersions").findValuesAsText("name").toString());
    }

    @Test
    public void namesMustBeGivenAndFreeWithinTheirScheme() throws Exception {
        int releases = json("POST", "admin", VERSIONS + "/schemes", "{'name':'Releases'}").json().get("id").asInt();
        int sprints = json("POST", "admin", VERSIONS + "/schemes", "{'name':'Sprints'}").json().get("id").asInt();
        json("POST", "admin", VERSIONS + "/version/" + releases, "{'name':'Beta'}");

        // Scheme names clash regardless of case, on create and on renaming another scheme.
        Answer taken = json("POST", "admin", VERSIONS + "/schemes", "{'name':'RELEASES'}");
        assertEquals(400, taken.status);
        assertEquals("Name is already being used", taken.json().get("errors").get("name").asText());
        assertEquals("Name cannot be empty", json("POST", "admin", VERSIONS + "/schemes", "{'name':''}").json().get("errors").get("name").asText());
        assertEquals(400, json("PUT", "admin", VERSIONS + "/schemes/" + sprints, "{'name':'releases'}").status);
        // Within one scheme, version names also clash regardless of case and empty names are
        // refused; the same name in another scheme is accepted.
        assertEquals(400, json("POST", "admin", VERSIONS + "/version/" + releases, "{'name':'beta'}").status);
        assertEquals(400, json("POST", "admin", VERSIONS + "/version/" + releases, "{'name':''}").status);
        assertEquals(200, json("POST", "admin", VERSIONS + "/version/" + sprints, "{'name':'Beta'}").status);
        assertEquals(2, get("admin", VERSIONS + "/schemes").json().size());
    }

    @Test
    public void aSchemeFromAProjectHoldsItsVersionsAndGoesWithThem() throws Exception {
        // The copied versions keep the project's names and descriptions, in order.
        JsonNode answer = json("POST", "admin", VERSIONS + "/create-scheme-from-project", "{'name':'Alpha releases','pid':'10000'}").json();
        assertEquals("true", answer.get("success").asText());
        JsonNode versions = get("admin", VERSIONS + "/version/" + answer.get("id").asText()).json();
        assertEquals("[1.0, 2.0]", versions.findValuesAsText("name").toString());
        assertEquals("[First release, Second release]", versions.findValuesAsText("description").toString());

        // Deleting the scheme answers with an empty list and removes its ProjectVersion rows, none
        // being left.
        assertEquals("[]", call("DELETE", "admin", VERSIONS + "/schemes/" + answer.get("id").asText(), null, null).body);
        assertEquals(0, host.getComponent(ActiveObjects.class).find(ProjectVersion.class).length);
    }

    @Test
    public void onlyAdministratorsReachVersionSchemes() throws Exception {
        // Anonymous and non-admin callers are refused for listing and creating; the empty list
        // afterwards shows nothing was stored.
        for (String user : new String[]{null, "bob"}) {
            assertEquals(401, get(user, VERSIONS + "/schemes").status);
            assertEquals(401, json("POST", user, VERSIONS + "/schemes", "{'name':'Releases'}").status);
        }
        assertEquals("[]", get("admin", VERSIONS + "/schemes").body);
    }
}
