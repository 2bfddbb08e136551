/*
 * Exercises the REST endpoints that let ordinary users list the templates open to them and create
 * Jira projects from those templates, run against the host set up by HostTestSupport. Before each
 * test, setUpTemplates fills the create and owner access lists, builds a template from project
 * Alpha, and adds an empty template named Child. The tests then save Child with Alpha's template
 * as its Jira template, so assertions about Child cover both its own and inherited settings.
 * Creation succeeds only after a licence is set through ThirdPartyPluginLicenseStorageManager.
 * Results are read back from the host's Jira managers and from the admin-side template endpoints.
 */
package com.norsabex.jira.projectcreator.rest.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.roles.RoleActor;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.norsabex.jira.projectcreator.HostTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;

public class CreateProjectTemplateEndPointsTest extends HostTestSupport {
    /**
     * Every creation call in these tests goes to this path; the listing and item endpoints sit
     * beside it under create-templates.
     */
    private static final String CREATE = REST + "/create-templates/create";

    /**
     * Id of the template built from project Alpha; saveChild refers to it as "norsabex-ptemplate-"
     * followed by this id.
     */
    private int base;
    /**
     * Id of the Child template, which starts with only a name and gets its settings from saveChild
     * inside each test.
     */
    private int child;

    /** Users of jira-users may create, project leads come from project-leads; "Child" is based on a template of project Alpha. */
    @Before
    public void setUpTemplates() throws Exception {
        // Without jira-users on the create list, listing is refused; the end of the first test
        // shows the 401 once the group is removed.
        form("POST", "admin", REST + "/access/list/create", "name", "jira-users");
        form("POST", "admin", REST + "/access/list/owner", "name", "project-leads");
        base = templateFromProject("Alpha setup", 10000);
        // This endpoint answers with the new id as the bare body, so the text is parsed as a
        // number rather than read as JSON.
        child = Integer.parseInt(form("POST", "admin", REST + "/templates/", "name", "Child").body);
    }

    /**
     * Saves Child through the admin form's save action with its id and base template always set,
     * followed by any extra settings; a successful save redirects, so 302 is the only accepted
     * status.
     */
    private void saveChild(String... settings) throws Exception {
        // The two fixed pairs come first, and settings are appended after them as alternating
        // names and values, so callers pass an even count.
        List<String> parameters = new ArrayList<String>(List.of("id", "" + child, "jiraTemplates", "norsabex-ptemplate-" + base));
        parameters.addAll(List.of(settings));
        assertEquals(302, form("POST", "admin", "/secure/norsabexCPAdminCreateTemplate!save.jspa", parameters.toArray(new String[0])).status);
    }

    /**
     * Creates a project as bob with category 10002 fixed and returns the JSON answer whatever its
     * status; failures are read from fields of that answer (hasError, general, key), not thrown
     * here.
     */
    private JsonNode create(String key, int templateId, String lead) throws Exception {
        return form("POST", "bob", CREATE, "projectKey", key, "projectName", "Project " + key, "templateId", "" + templateId,
                "projectCategoryId", "10002", "projectLead", lead).json();
    }

    @Test
    public void usersSeeTheTemplatesOfTheirGroupsWithCategoriesAndLeads() throws Exception {
        // Child gains category 10002, which the item view shows as Research beside Internal from
        // Alpha, and is limited to jira-developers.
        saveChild("projectCatIds", "10002", "groupLimit", "jira-developers");

        // Listing follows the group limit: bob sees both templates and carol only the unrestricted
        // one.
        assertEquals("[Alpha setup, Child]", get("bob", REST + "/create-templates/all").json().get("templateList").findValuesAsText("name").toString());
        JsonNode forCarol = get("carol", REST + "/create-templates/all").json();
        assertEquals("[Alpha setup]", forCarol.get("templateList").findValuesAsText("name").toString());
        assertFalse(forCarol.get("isAdmin").asBoolean());
        // isAdmin is false for carol and true for admin, so the page can switch on it.
        assertTrue(get("admin", REST + "/create-templates/all").json().get("isAdmin").asBoolean());

        JsonNode item = get("bob", REST + "/create-templates/item/" + child).json();
        assertEquals("[Internal, Research]", item.get("categories").findValuesAsText("label").toString());
        // Owners come from the project-leads list set up in setUpTemplates; each entry carries the
        // user name as idString and the display name as label.
        assertEquals("[alice]", item.get("owners").findValuesAsText("idString").toString());
        assertEquals("[Alice Lead]", item.get("owners").findValuesAsText("label").toString());
        // A template the caller's groups may not use gives 401 on its item, while an id past the
        // last template gives 404.
        assertEquals(401, get("carol", REST + "/create-templates/item/" + child).status);
        assertEquals(404, get("bob", REST + "/create-templates/item/" + (child + 1)).status);

        // Anonymous callers are refused. Removing jira-users from the create list then refuses bob
        // too, so the list is read at request time.
        assertEquals(401, get(null, REST + "/create-templates/all").status);
        form("POST", "admin", REST + "/access/delete/create", "name", "jira-users");
        assertEquals(401, get("bob", REST + "/create-templates/all").status);
    }

    @Test
    public void noProjectIsCreatedWithoutALicence() throws Exception {
        // No licence was set in this test, so the first attempt reports the unlicensed message
        // under general.
        JsonNode answer = create("GAMMA", base, "alice");
        assertTrue(answer.get("hasError").asBoolean());
        assertTrue(answer.get("general").asText().contains("Plugin is not licensed"));
        // An expired licence gives its own message, and neither attempt leaves a GAMMA project
        // behind.
        host.getComponent(ThirdPartyPluginLicenseStorageManager.class).setLicenseForTests(new PluginLicense(LicenseError.EXPIRED));
        assertTrue(create("GAMMA", base, "alice").get("general").asText().contains("The evaluation license has expired"));
        assertNull(host.getComponent(ProjectManager.class).getProjectObjByKeyIgnoreCase("GAMMA"));
    }

    @Test
    public void aProjectIsCreatedWithTheTemplatesEffectiveSettings() throws Exception {
        // A licence with no error is what lets creation go ahead here.
        host.getComponent(ThirdPartyPluginLicenseStorageManager.class).setLicenseForTests(new PluginLicense(null));
        // Child overrides only the issue security scheme; the other schemes, components, versions
        // and role actors checked below come from the Alpha template it names.
        saveChild("issueSecurity", "10001");

        // The key is sent as gamma and the project is found as GAMMA, while the name keeps the
        // input as Project gamma.
        JsonNode answer = create("gamma", child, "alice");
        assertFalse(answer.get("hasError").asBoolean());
        assertEquals("/browse/GAMMA", answer.get("browseURL").asText());
        // The extra fragment links to the agile board under the host's base URL;
        // theNextStepsPanelShowsOnlyWhileJiraAgileIsEnabled covers when it is empty.
        assertTrue(answer.get("extraHTMLFragment").asText().contains("href=\"" + host.getBaseUrl() + "/secure/RapidBoard.jspa\""));

        Project project = host.getComponent(ProjectManager.class).getProjectObjByKeyIgnoreCase("GAMMA");
        assertEquals("alice", project.getLeadUserName());
        assertEquals(Long.valueOf(2), project.getAssigneeType());
        // Category 10002 sent by create() comes out as Research.
        assertEquals("Research", project.getProjectCategoryObject().getName());
        // Only this scheme is Child's own value; the permission, notification, workflow, screen,
        // issue type and field configuration schemes after it are the ones taken from Alpha.
        assertEquals(Long.valueOf(10001), host.getComponent(IssueSecuritySchemeManager.class).getSchemeFor(project).getId());
        assertEquals(Long.valueOf(10100), host.getComponent(PermissionSchemeManager.class).getSchemeFor(project).getId());
        assertEquals(Long.valueOf(10100), host.getComponent(NotificationSchemeManager.class).getSchemeFor(project).getId());
        assertEquals(Long.valueOf(10100), host.getComponent(WorkflowSchemeManager.class).getSchemeFor(project).getId());
        assertEquals(Long.valueOf(10000), host.getComponent(IssueTypeScreenSchemeManager.class).getIssueTypeScreenScheme(project).getId());
        assertEquals(Long.valueOf(10001), host.getComponent(IssueTypeSchemeManager.class).getConfigScheme(project).getId());
        assertEquals(Long.valueOf(10000), host.getComponent(FieldLayoutManager.class).getFieldConfigurationScheme(project).getId());

        // Components and versions are compared by name in the order the managers return them.
        List<String> components = new ArrayList<String>();
        for (ProjectComponent component : host.getComponent(ProjectComponentManager.class).findAllForProject(project.getId())) {
            components.add(component.getName());
        }
        assertEquals("[Backend, Frontend]", components.toString());
        List<String> versions = new ArrayList<String>();
        for (Version version : host.getComponent(VersionManager.class).getVersions(project)) {
            versions.add(version.getName());
        }
        assertEquals("[1.0, 2.0]", versions.toString());
        // Role actors are compared by their parameter, so the user actor shows its key and the
        // group actor its group name.
        assertEquals("[JIRAUSER10101]", actors(project, 10001L));
        assertEquals("[jira-administrators]", actors(project, 10002L));

        // The new project is recorded against Child, not against the base template it draws from,
        // and Child's project count becomes 1.
        JsonNode created = get("admin", REST + "/new-template/get-projects-created/" + child).json();
        assertEquals("GAMMA", created.get(0).get("key").asText());
        assertEquals("Project gamma", created.get(0).get("name").asText());
        assertEquals("[]", get("admin", REST + "/new-template/get-projects-created/" + base).body);
        assertEquals(1, get("admin", REST + "/new-template/template/" + child).json().get("numberOfProjects").asInt());
    }

    /**
     * Returns the parameters of all actors in the given role of the project as a list string, for
     * comparison with expected text.
     */
    private String actors(Project project, Long roleId) {
        List<String> actors = new ArrayList<String>();
        ProjectRoleService projectRoleService = host.getComponent(ProjectRoleService.class);
        for (RoleActor actor : projectRoleService.getProjectRoleActors(host.getComponent(ProjectRoleManager.class).getProjectRole(roleId), project, new SimpleErrorCollection()).getRoleActors()) {
            actors.add(actor.getParameter());
        }
        return actors.toString();
    }

    @Test
    public void theNextStepsPanelShowsOnlyWhileJiraAgileIsEnabled() throws Exception {
        host.getComponent(ThirdPartyPluginLicenseStorageManager.class).setLicenseForTests(new PluginLicense(null));
        // With the agile plugin enabled, as it is at start, the fragment holds a board link.
        assertTrue(create("GAMMA", base, "alice").get("extraHTMLFragment").asText().contains("RapidBoard.jspa"));

        // Disabling the agile plugin by its key empties the fragment, but the project is still
        // created.
        host.getComponent(PluginAccessor.class).setPluginEnabled("com.pyxis.greenhopper.jira", false);
        JsonNode answer = create("DELTA", base, "alice");
        assertFalse(answer.get("hasError").asBoolean());
        assertEquals("", answer.get("extraHTMLFragment").asText());
    }

    @Test
    public void projectKeysNamesAndLeadsAreChecked() throws Exception {
        host.getComponent(ThirdPartyPluginLicenseStorageManager.class).setLicenseForTests(new PluginLicense(null));
        // An existing key given in lower case and a key starting with a digit are both refused,
        // and both report under key rather than general.
        assertEquals("Project key already exists", create("alpha", base, "alice").get("key").asText());
        assertEquals("Project key is not valid", create("1X", base, "alice").get("key").asText());
        // An unknown lead and a template id with no template both report under general.
        assertTrue(create("GAMMA", base, "nobody").get("general").asText().contains("project lead does not exist"));
        assertTrue(create("GAMMA", base + 9, "alice").get("general").asText().contains("Unable to locate a template"));
        // None of the refused attempts created GAMMA.
        assertNull(host.getComponent(ProjectManager.class).getProjectObjByKeyIgnoreCase("GAMMA"));

        // the category may be left out
        assertFalse(form("POST", "bob", CREATE, "projectKey", "EPSILON", "projectName", "Epsilon", "templateId", "" + base, "projectLead", "alice").json().get("hasError").asBoolean());
        // The project made without a category is still recorded against the base template.
        assertEquals("EPSILON", get("admin", REST + "/new-template/get-projects-created/" + base).json().get(0).get("key").asText());
    }
}
