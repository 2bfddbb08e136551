/*
 * Tests the admin endpoints for project templates: create, update, read and delete with checks on
 * names and description length. It also covers the HTML edit form rendered from a template's
 * settings, and building a template from a project or cloning one from another template. Templates
 * made from project Alpha are the reference. Their permission, notification, workflow, screen,
 * issue type and category settings are traced through the other endpoints, as are the component
 * and version schemes made with them.
 */
package com.norsabex.jira.projectcreator.rest.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsabex.jira.projectcreator.HostTestSupport;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class NewProjectTemplateEndPointTest extends HostTestSupport {
    private static final String TEMPLATE = REST + "/new-template/template";

    @Test
    public void administratorsManageTemplatesWithDescriptionsAndProjectCounts() throws Exception {
        JsonNode created = json("POST", "admin", TEMPLATE, "{'name':'Web','description':'Web projects'}").json();
        int id = created.get("id").asInt();
        // A new template starts with no projects created from it.
        assertEquals(0, created.get("numberOfProjects").asInt());

        // Only the description is sent, and the answer shows the name was kept.
        JsonNode updated = json("PUT", "admin", TEMPLATE + "/" + id, "{'description':'Sites'}").json();
        assertEquals("Web", updated.get("name").asText());
        assertEquals("Sites", updated.get("description").asText());
        assertEquals("Sites", get("admin", TEMPLATE + "/" + id).json().get("description").asText());

        JsonNode all = get("admin", TEMPLATE).json();
        assertEquals(1, all.size());
        assertEquals("Web", all.get(0).get("name").asText());

        // After deletion the list is empty and every id-based call, read or update, gives 404.
        call("DELETE", "admin", TEMPLATE + "/" + id, null, null);
        assertEquals("[]", get("admin", TEMPLATE).body);
        assertEquals(404, get("admin", TEMPLATE + "/" + id).status);
        assertEquals(404, json("PUT", "admin", TEMPLATE + "/" + id, "{'description':'Gone'}").status);
        // Non-admin callers are refused.
        assertEquals(401, get("bob", TEMPLATE).status);
    }

    @Test
    public void namesMustBeGivenAndFreeAndDescriptionsShort() throws Exception {
        int id = json("POST", "admin", TEMPLATE, "{'name':'Web'}").json().get("id").asInt();
        // A 200-character description, which create and update both refuse as too long.
        String longDescription = new String(new char[200]).replace('\0', 'x');

        // An empty name and a duplicate name each report their own message under errors.name; the
        // long description reports under errors.description.
        Answer empty = json("POST", "admin", TEMPLATE, "{'name':''}");
        assertEquals(400, empty.status);
        assertEquals("Name can't be empty", empty.json().get("errors").get("name").asText());
        Answer taken = json("POST", "admin", TEMPLATE, "{'name':'Web'}");
        assertEquals(400, taken.status);
        assertEquals("Template name already in use", taken.json().get("errors").get("name").asText());
        Answer tooLong = json("POST", "admin", TEMPLATE, "{'name':'Other','description':'" + longDescription + "'}");
        assertEquals(400, tooLong.status);
        assertTrue(tooLong.json().get("errors").has("description"));

        // Updates are checked the same way: an empty name, a long description or another
        // template's name are refused.
        assertEquals(400, json("PUT", "admin", TEMPLATE + "/" + id, "{'name':''}").status);
        assertEquals(400, json("PUT", "admin", TEMPLATE + "/" + id, "{'description':'" + longDescription + "'}").status);
        json("POST", "admin", TEMPLATE, "{'name':'Other'}");
        assertEquals(400, json("PUT", "admin", TEMPLATE + "/" + id, "{'name':'Other'}").status);
        // Sending the template's own name is accepted, and the refused calls changed neither the
        // count nor the name.
        assertEquals(200, json("PUT", "admin", TEMPLATE + "/" + id, "{'name':'Web','description':'Sites'}").status);
        assertEquals(2, get("admin", TEMPLATE).json().size());
        assertEquals("Web", get("admin", TEMPLATE + "/" + id).json().get("name").asText());
    }

    @Test
    public void theEditFormShowsTheTemplatesSettings() throws Exception {
        int id = templateFromProject("Alpha setup", 10000);

        // The answer pairs the template name as title with a form that posts to the admin save
        // action. Stored settings show as selected options and checked categories, while unchosen
        // categories are listed unchecked.
        JsonNode answer = get("admin", REST + "/new-template/editing-html/" + id).json();
        assertEquals("Alpha setup", answer.get("title").asText());
        String html = answer.get("html").asText();
        assertTrue(html.contains("action=\"norsabexCPAdminCreateTemplate!save.jspa\""));
        assertTrue(html.contains("<option value=\"10100\" selected=\"selected\">Restricted Permission Scheme</option>"));
        assertTrue(html.contains("<option value=\"10001\" selected=\"selected\">Software Issue Type Scheme</option>"));
        assertTrue(html.contains("<option value=\"3\" selected=\"selected\">Unassigned</option>"));
        assertTrue(html.contains("value=\"10000\" checked=\"checked\"/> Internal"));
        assertTrue(html.contains("value=\"10001\"/> Customer"));
        // An id one past the created template gives 404.
        assertEquals(404, get("admin", REST + "/new-template/editing-html/" + (id + 1)).status);
    }

    @Test
    public void aTemplateFromAProjectTakesItsConfiguration() throws Exception {
        // The answer's name is the project's name, Alpha, while the requested name goes to the
        // component scheme.
        Answer answer = json("POST", "admin", REST + "/new-template/create-scheme-from-project", "{'name':'Alpha setup','pid':'10000'}");
        assertEquals("Alpha", answer.json().get("name").asText());
        String id = answer.json().get("id").asText();

        // Scheme settings come back as id strings.
        JsonNode template = get("admin", REST + "/templates/" + id).json();
        assertEquals("10100", template.get("permission").asText());
        assertEquals("10100", template.get("notification").asText());
        assertEquals("10100", template.get("workflow").asText());
        assertEquals("10000", template.get("screen").asText());
        // A component scheme and a version scheme are created alongside the template; each is
        // first in its list because no other exists in this test.
        JsonNode components = get("admin", REST + "/components/schemes").json().get(0);
        assertEquals("Alpha setup", components.get("name").asText());
        assertEquals("[Backend, Frontend]", components.get("projectComponents").findValuesAsText("name").toString());
        assertEquals("[1.0, 2.0]", get("admin", REST + "/versions/schemes").json().get(0).get("projectVersions").findValuesAsText("name").toString());
        // An unknown project id gives 404.
        assertEquals(404, json("POST", "admin", REST + "/new-template/create-scheme-from-project", "{'name':'Nothing','pid':'99'}").status);
    }

    @Test
    public void aCloneCopiesEverySetting() throws Exception {
        int id = templateFromProject("Alpha setup", 10000);

        // Here pid is a template id, not a project id.
        Answer answer = json("POST", "admin", REST + "/new-template/clone-scheme-from-template", "{'name':'Alpha copy','pid':'" + id + "'}");
        assertEquals("true", answer.json().get("success").asText());
        JsonNode clone = get("admin", REST + "/templates/" + answer.json().get("id").asText()).json();
        assertEquals("Alpha copy", clone.get("name").asText());
        JsonNode original = get("admin", REST + "/templates/" + id).json();
        // Settings are compared as JSON nodes, so both type and value must match.
        for (String setting : new String[]{"permission", "notification", "workflow", "screen"}) {
            assertEquals(original.get(setting), clone.get(setting));
        }
        // Issue type scheme and category choices of the clone are checked through its edit form.
        String html = get("admin", REST + "/new-template/editing-html/" + answer.json().get("id").asText()).json().get("html").asText();
        assertTrue(html.contains("<option value=\"10001\" selected=\"selected\">Software Issue Type Scheme</option>"));
        assertTrue(html.contains("value=\"10000\" checked=\"checked\"/> Internal"));
        // A template id that does not exist gives 404.
        assertEquals(404, json("POST", "admin", REST + "/new-template/clone-scheme-from-template", "{'name':'x','pid':'" + (id + 5) + "'}").status);
    }
}
