/*
 * Checks the template export endpoint on a template built from project Alpha. The export carries
 * the component scheme named after the template with its components and leads, the category names,
 * the assignee type, and the issue type scheme with its issue types in order. Only administrators
 * may export, and only templates that exist.
 */
package com.norsabex.jira.projectcreator.rest.export;

import static org.junit.Assert.assertEquals;

import com.norsabex.jira.projectcreator.HostTestSupport;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class ProjectExportEndPointsTest extends HostTestSupport {

    @Test
    public void exportsATemplatesComponentsCategoriesAssigneeAndIssueTypes() throws Exception {
        int id = templateFromProject("Alpha setup", 10000);

        JsonNode export = get("admin", REST + "/export/template/" + id).json();
        assertEquals("Alpha setup", export.get("componentSchemeExport").get("name").asText());
        assertEquals("Backend", export.get("componentSchemeExport").get("components").get(0).get("name").asText());
        assertEquals("bob", export.get("componentSchemeExport").get("components").get(0).get("lead").asText());
        // Category names come out as a plain JSON array of strings.
        assertEquals("[\"Internal\"]", export.get("categoryNames").toString());
        assertEquals("UNASSIGNED", export.get("assigneeType").asText());
        assertEquals("Software Issue Type Scheme", export.get("issueTypeSchemeExport").get("name").asText());
        // The issue type scheme lists three types, with New Feature second.
        assertEquals(3, export.get("issueTypeSchemeExport").get("issueTypeSchemes").size());
        assertEquals("New Feature", export.get("issueTypeSchemeExport").get("issueTypeSchemes").get(1).get("name").asText());
    }

    @Test
    public void onlyAdministratorsExportAnExistingTemplate() throws Exception {
        int id = templateFromProject("Alpha setup", 10000);
        // Anonymous and non-admin callers get 401; an id one past the created template gives 404.
        assertEquals(401, get(null, REST + "/export/template/" + id).status);
        assertEquals(401, get("bob", REST + "/export/template/" + id).status);
        assertEquals(404, get("admin", REST + "/export/template/" + (id + 1)).status);
    }
}
