/*
 * Covers the REST template resource. Creating a template answers its new id as plain text, and
 * each PUT changes one named field and answers the whole template. After a delete, reads and
 * updates answer 404, and anonymous or non-administrator requests are refused with 401.
 */
package com.norsabex.jira.projectcreator.rest;

import static org.junit.Assert.assertEquals;

import com.norsabex.jira.projectcreator.HostTestSupport;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class ProjectTemplateEndPointsTest extends HostTestSupport {

    @Test
    public void administratorsCreateReadChangeAndDeleteTemplates() throws Exception {
        String id = form("POST", "admin", REST + "/templates/", "name", "Basic").body;
        // The list is a JSON object mapping each template id to its name.
        assertEquals("Basic", get("admin", REST + "/templates/").json().get(id).asText());

        form("PUT", "admin", REST + "/templates/" + id, "type", "workflow", "value", "10100");
        // This second PUT changes only the name, and the workflow set by the first PUT remains.
        JsonNode template = form("PUT", "admin", REST + "/templates/" + id, "type", "name", "value", "Renamed").json();
        assertEquals("Renamed", template.get("name").asText());
        assertEquals("10100", template.get("workflow").asText());
        assertEquals("10100", get("admin", REST + "/templates/" + id).json().get("workflow").asText());

        assertEquals(200, call("DELETE", "admin", REST + "/templates/" + id, null, null).status);
        assertEquals("{}", get("admin", REST + "/templates/").body);
        assertEquals(404, get("admin", REST + "/templates/" + id).status);
        assertEquals(404, form("PUT", "admin", REST + "/templates/" + id, "type", "name", "value", "Gone").status);
    }

    @Test
    public void onlyAdministratorsReachTheTemplates() throws Exception {
        assertEquals(401, get(null, REST + "/templates/").status);
        assertEquals(401, form("POST", "bob", REST + "/templates/", "name", "Basic").status);
        // The refused request created nothing.
        assertEquals("{}", get("admin", REST + "/templates/").body);
    }
}
