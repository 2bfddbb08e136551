/*
 * Tests the REST resource for component schemes and their components, with an administrator
 * creating, reading, changing and deleting both. It also checks the rules on names and the
 * creation of a scheme from a project's components. Deleting a scheme is checked against the store
 * itself, through the host's ActiveObjects, to show that its components go with it. Anonymous and
 * non-administrator requests are refused with 401.
 */
package com.norsabex.jira.projectcreator.rest.components;

import static org.junit.Assert.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.norsabex.jira.projectcreator.HostTestSupport;
import com.norsabex.jira.projectcreator.ao.ProjectComponent;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class ProjectComponentEndPointTest extends HostTestSupport {
    private static final String COMPONENTS = REST + "/components";

    @Test
    public void administratorsManageComponentSchemesAndTheirComponents() throws Exception {
        // Each create answers the new object as JSON, including its id.
        int scheme = json("POST", "admin", COMPONENTS + "/schemes", "{'name':'Web'}").json().get("id").asInt();
        int component = json("POST", "admin", COMPONENTS + "/component/" + scheme, "{'name':'API','description':'Rest'}").json().get("id").asInt();
        json("POST", "admin", COMPONENTS + "/component/" + scheme, "{'name':'UI'}");

        // A PUT that names only the description changes it and keeps the name, as the read below
        // shows.
        assertEquals("REST API", json("PUT", "admin", COMPONENTS + "/component/" + scheme + "/" + component, "{'description':'REST API'}").json().get("description").asText());
        JsonNode read = get("admin", COMPONENTS + "/component/" + scheme + "/" + component).json();
        assertEquals("API", read.get("name").asText());
        assertEquals("REST API", read.get("description").asText());
        assertEquals("Site", json("PUT", "admin", COMPONENTS + "/schemes/" + scheme, "{'name':'Site'}").json().get("name").asText());
        assertEquals("Site", get("admin", COMPONENTS + "/schemes/" + scheme).json().get("name").asText());

        // Deleting a component answers the components left in its scheme.
        assertEquals("[UI]", call("DELETE", "admin", COMPONENTS + "/component/" + scheme + "/" + component, null, null).json().findValuesAsText("name").toString());
        assertEquals(404, get("admin", COMPONENTS + "/component/" + scheme + "/" + component).status);
        // The scheme list is a JSON array, and its one scheme now holds only UI.
        assertEquals("[UI]", get("admin", COMPONENTS + "/schemes").json().get(0).get("projectComponents").findValuesAsText("name").toString());
    }

    @Test
    public void namesMustBeGivenAndFreeWithinTheirScheme() throws Exception {
        int web = json("POST", "admin", COMPONENTS + "/schemes", "{'name':'Web'}").json().get("id").asInt();
        int app = json("POST", "admin", COMPONENTS + "/schemes", "{'name':'App'}").json().get("id").asInt();
        int api = json("POST", "admin", COMPONENTS + "/component/" + web, "{'name':'API'}").json().get("id").asInt();
        json("POST", "admin", COMPONENTS + "/component/" + web, "{'name':'UI'}");
        // Saving a component under its own current name is allowed.
        assertEquals(200, json("PUT", "admin", COMPONENTS + "/component/" + web + "/" + api, "{'name':'API','description':'Rest'}").status);
        // Names are compared ignoring case, so ui clashes with the other component, UI.
        assertEquals(400, json("PUT", "admin", COMPONENTS + "/component/" + web + "/" + api, "{'name':'ui'}").status);

        // Scheme names must be unique across all schemes, also ignoring case.
        Answer taken = json("POST", "admin", COMPONENTS + "/schemes", "{'name':'WEB'}");
        assertEquals(400, taken.status);
        assertEquals("Name is already being used", taken.json().get("errors").get("name").asText());
        assertEquals("Name cannot be empty", json("POST", "admin", COMPONENTS + "/schemes", "{'name':''}").json().get("errors").get("name").asText());
        assertEquals(400, json("PUT", "admin", COMPONENTS + "/schemes/" + app, "{'name':'web'}").status);
        assertEquals(400, json("POST", "admin", COMPONENTS + "/component/" + web, "{'name':'api'}").status);
        // A component with no name is refused as well.
        assertEquals(400, json("POST", "admin", COMPONENTS + "/component/" + web, "{'description':'x'}").status);
        // Component names need only be free within their own scheme, so App may reuse API.
        assertEquals(200, json("POST", "admin", COMPONENTS + "/component/" + app, "{'name':'API'}").status);
        // The refused creations left only the two schemes.
        assertEquals(2, get("admin", COMPONENTS + "/schemes").json().size());
    }

    @Test
    public void aSchemeFromAProjectHoldsItsComponentsAndGoesWithThem() throws Exception {
        // Project 10000 in the data file has two components; the answer gives a success flag and
        // the new scheme's id.
        JsonNode answer = json("POST", "admin", COMPONENTS + "/create-scheme-from-project", "{'name':'Alpha parts','pid':'10000'}").json();
        assertEquals("true", answer.get("success").asText());
        // Reading component/ with only the scheme id lists all the components in that scheme.
        JsonNode components = get("admin", COMPONENTS + "/component/" + answer.get("id").asText()).json();
        assertEquals("[Backend, Frontend]", components.findValuesAsText("name").toString());
        assertEquals("[Servers and storage, The web pages]", components.findValuesAsText("description").toString());
        // A name that differs only in case is refused, and the answer's success flag is false.
        assertEquals("false", json("POST", "admin", COMPONENTS + "/create-scheme-from-project", "{'name':'alpha PARTS','pid':'10001'}").json().get("success").asText());

        // Deleting a scheme answers the schemes that are left, and the check below finds no
        // component rows in the store.
        assertEquals("[]", call("DELETE", "admin", COMPONENTS + "/schemes/" + answer.get("id").asText(), null, null).body);
        assertEquals(0, host.getComponent(ActiveObjects.class).find(ProjectComponent.class).length);
    }

    @Test
    public void onlyAdministratorsReachComponentSchemes() throws Exception {
        for (String user : new String[]{null, "bob"}) {
            assertEquals(401, get(user, COMPONENTS + "/schemes").status);
            assertEquals(401, json("POST", user, COMPONENTS + "/schemes", "{'name':'Web'}").status);
            assertEquals(401, json("POST", user, COMPONENTS + "/create-scheme-from-project", "{'name':'Alpha parts','pid':'10000'}").status);
        }
        // The refused requests created nothing.
        assertEquals("[]", get("admin", COMPONENTS + "/schemes").body);
    }
}
