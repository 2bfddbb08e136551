/*
 * Drives the template administration pages the way a browser does: listing, editing and saving a
 * template, and deleting one after a confirmation page. Users who are not administrators must be
 * refused these pages, and a delete must carry the administrator's own XSRF token. Saved changes
 * are checked by reloading the edit form and matching its rendered options, and through the REST
 * template resource.
 */
package com.norsabex.jira.projectcreator.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsabex.jira.projectcreator.HostTestSupport;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class AdminPagesTest extends HostTestSupport {
    private static final String ADMIN = "/secure/norsabexCPAdminCreateTemplate";
    private static final String DELETE = "/secure/norsabexCPAdminDeleteTemplate";

    @Test
    public void administratorsListEditAndSaveTemplates() throws Exception {
        // Project 10000 in the host's data file uses the Software Workflow Scheme, so the new
        // template starts with workflow 10100.
        int id = templateFromProject("Alpha setup", 10000);
        assertTrue(get("admin", ADMIN + "!default.jspa").body.contains("<td>Alpha setup</td>"));
        String form = get("admin", ADMIN + "!edit.jspa?id=" + id).body;
        assertTrue(form.contains("<option value=\"10100\" selected=\"selected\">Software Workflow Scheme</option>"));

        // projectCatIds is posted twice, as two ticked checkboxes would send it; both categories
        // must end up checked while Internal stays unticked.
        Answer saved = form("POST", "admin", ADMIN + "!save.jspa", "id", "" + id, "guidance", "Read me", "workflow", "10000",
                "permission", "0", "fields", "10001", "defaultAssignee", "3", "groupLimit", "jira-developers",
                "projectCatIds", "10001", "projectCatIds", "10002");
        assertEquals(302, saved.status);
        // A successful save redirects to the list page under the host's context path.
        assertEquals("/jira" + ADMIN + "!default.jspa", saved.location);

        form = get("admin", ADMIN + "!edit.jspa?id=" + id).body;
        assertTrue(form.contains(">Read me</textarea>"));
        assertTrue(form.contains("<option value=\"10000\" selected=\"selected\">Default Workflow Scheme</option>"));
        assertTrue(form.contains("<option value=\"0\" selected=\"selected\">Default Permission Scheme</option>"));
        assertTrue(form.contains("<option value=\"10001\" selected=\"selected\">Support Field Configuration Scheme</option>"));
        assertTrue(form.contains("<option value=\"jira-developers\" selected=\"selected\">"));
        assertTrue(form.contains("value=\"10001\" checked=\"checked\"/> Customer"));
        assertTrue(form.contains("value=\"10002\" checked=\"checked\"/> Research"));
        assertTrue(form.contains("value=\"10000\"/> Internal"));
        // No notification value was posted, so the form must not show that scheme as chosen.
        assertFalse(form.contains("selected=\"selected\">Quiet Notification Scheme"));
        // The list page shows the guidance text in its own cell.
        assertTrue(get("admin", ADMIN + "!default.jspa").body.contains("<td>Read me</td>"));
    }

    @Test
    public void otherUsersGetTheSecurityPage() throws Exception {
        int id = templateFromProject("Alpha setup", 10000);
        // These pages answer with the access-denied page rather than an error status, so the test
        // checks the body.
        for (String page : new String[]{ADMIN + "!default.jspa", ADMIN + "!edit.jspa?id=" + id, DELETE + "!default.jspa?templateId=" + id}) {
            assertTrue(get("bob", page).body.contains("Access denied"));
        }
        // An anonymous save is refused in the same way.
        assertTrue(form("POST", null, ADMIN + "!save.jspa", "id", "" + id, "workflow", "10000").body.contains("Access denied"));
        // Even with a valid token of its own, the non-administrator cannot delete.
        String token = get("bob", DELETE + "!default.jspa?templateId=" + id).xsrfToken;
        assertTrue(form("POST", "bob", DELETE + "!delete.jspa", "templateId", "" + id, "atl_token", token).body.contains("Access denied"));
        // The workflow is still 10100, which shows that none of the refused requests changed the
        // template.
        JsonNode template = get("admin", REST + "/templates/" + id).json();
        assertEquals("10100", template.get("workflow").asText());
    }

    @Test
    public void administratorsDeleteATemplateAfterConfirming() throws Exception {
        int id = templateFromProject("Alpha setup", 10000);
        Answer page = get("admin", DELETE + "!default.jspa?templateId=" + id);
        String confirmation = page.body;
        assertTrue(confirmation.contains("<strong>Alpha setup</strong>"));
        assertTrue(confirmation.contains("action=\"norsabexCPAdminDeleteTemplate!delete.jspa\""));
        // The confirmation form carries the same token that the response set as a cookie.
        assertTrue(confirmation.contains("name=\"atl_token\" value=\"" + page.xsrfToken + "\""));

        // a request forged by another site carries no token, or not the administrator's
        assertEquals(403, form("POST", "admin", DELETE + "!delete.jspa", "templateId", "" + id).status);
        String otherToken = get("bob", DELETE + "!default.jspa?templateId=" + id).xsrfToken;
        // A valid token issued to another user is rejected just like a missing one.
        assertEquals(403, form("POST", "admin", DELETE + "!delete.jspa", "templateId", "" + id, "atl_token", otherToken).status);
        // After both rejected deletes the template is still listed.
        assertTrue(get("admin", ADMIN + "!default.jspa").body.contains("Alpha setup"));

        Answer deleted = form("POST", "admin", DELETE + "!delete.jspa", "templateId", "" + id, "atl_token", page.xsrfToken);
        assertEquals(302, deleted.status);
        assertEquals("/jira" + ADMIN + "!default.jspa", deleted.location);
        // The REST list is a JSON object keyed by template id, so an empty store reads as {}.
        assertEquals("{}", get("admin", REST + "/templates/").body);
        assertFalse(get("admin", ADMIN + "!default.jspa").body.contains("Alpha setup"));
    }

    @Test
    public void theWhatsNewPageRenders() throws Exception {
        // The page is fetched by a user other than the administrator and must render with status
        // 200.
        Answer page = get("carol", "/secure/norsabexCPWhatsNew.jspa");
        assertEquals(200, page.status);
        assertTrue(page.body.contains("What's new in Project Templates"));
    }
}
