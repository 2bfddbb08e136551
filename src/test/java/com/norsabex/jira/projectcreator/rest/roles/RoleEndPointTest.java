/*
 * Tests the role scheme endpoints. Administrators create named schemes, add and remove users or
 * groups as actors of a Jira project role within a scheme, and build a scheme from an existing
 * project's role actors. Actors are stored as RoleEntity rows, which the tests count directly
 * through ActiveObjects to show what was or was not written. The path after the scheme id names
 * the role by its Jira id, 10001 or 10002.
 */
package com.norsabex.jira.projectcreator.rest.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.norsabex.jira.projectcreator.HostTestSupport;
import com.norsabex.jira.projectcreator.ao.roles.RoleEntity;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class RoleEndPointTest extends HostTestSupport {
    private static final String ROLES = REST + "/roles";

    /**
     * Returns the names of the actors in one role entry of an answer as a list string, in the
     * order returned.
     */
    private String actors(JsonNode role) {
        return role.get("actors").findValuesAsText("name").toString();
    }

    @Test
    public void administratorsManageRoleSchemesAndTheirActors() throws Exception {
        // blankOutRoles is echoed back on creation and kept by later updates that leave it out.
        JsonNode scheme = json("POST", "admin", ROLES + "/schemes", "{'name':'Team','description':'Core','blankOutRoles':true}").json();
        int id = scheme.get("id").asInt();
        assertTrue(scheme.get("blankOutRoles").asBoolean());

        // items is a comma-separated list, and a space after a comma is accepted. Actors are
        // appended to what the role already holds, so the group added first stays first.
        form("POST", "admin", ROLES + "/role/" + id + "/10001", "type", "group", "items", "jira-developers");
        JsonNode developers = form("POST", "admin", ROLES + "/role/" + id + "/10001", "type", "user", "items", "bob, alice").json();
        assertEquals("[jira-developers, bob, alice]", actors(developers));
        form("POST", "admin", ROLES + "/role/" + id + "/10002", "type", "user", "items", "alice");

        // Reading a scheme gives one entry per role, three in all. Roles without actors in this
        // scheme still appear with an empty list, and entry 2, Administrators, holds the actor
        // added under 10002.
        JsonNode roles = get("admin", ROLES + "/role/" + id).json();
        assertEquals(3, roles.size());
        assertEquals("Administrators", roles.get(2).get("name").asText());
        assertEquals("[]", actors(roles.get(0)));
        assertEquals("[alice]", actors(roles.get(2)));

        // role-remove drops only the named user and answers with the remaining actors of that
        // role; the other role keeps its actor.
        assertEquals("[jira-developers, alice]", actors(form("POST", "admin", ROLES + "/role-remove/" + id + "/10001", "type", "user", "items", "bob").json()));
        assertEquals("[alice]", actors(get("admin", ROLES + "/role/" + id).json().get(2)));

        // A PUT carrying only a description changes just that field; the name and blankOutRoles
        // stay as they were until blankOutRoles itself is sent.
        JsonNode updated = json("PUT", "admin", ROLES + "/schemes/" + id, "{'description':'Everyone'}").json();
        assertEquals("Everyone", updated.get("description").asText());
        assertTrue(updated.get("blankOutRoles").asBoolean());
        assertEquals("Team", get("admin", ROLES + "/schemes/" + id).json().get("name").asText());
        assertTrue(get("admin", ROLES + "/schemes").json().get(0).get("blankOutRoles").asBoolean());
        assertEquals(false, json("PUT", "admin", ROLES + "/schemes/" + id, "{'blankOutRoles':false}").json().get("blankOutRoles").asBoolean());
    }

    @Test
    public void actorsThatDoNotExistAreReportedAndNotAdded() throws Exception {
        int id = json("POST", "admin", ROLES + "/schemes", "{'name':'Team'}").json().get("id").asInt();

        // Each unknown name is reported in errors followed by a space, while the known names are
        // still added.
        JsonNode groups = form("POST", "admin", ROLES + "/role/" + id + "/10001", "type", "group", "items", "nogroup,jira-users").json();
        assertEquals("Unable to locate group nogroup ", groups.get("errors").asText());
        assertEquals("[jira-users]", actors(groups));
        // An unknown user adds nothing and leaves the earlier group in place.
        JsonNode users = form("POST", "admin", ROLES + "/role/" + id + "/10001", "type", "user", "items", "ghost").json();
        assertEquals("Unable to locate user ghost ", users.get("errors").asText());
        assertEquals("[jira-users]", actors(users));
        // Exactly one row was written, for jira-users.
        assertEquals(1, host.getComponent(ActiveObjects.class).find(RoleEntity.class).length);
    }

    @Test
    public void namesMustBeGivenAndFree() throws Exception {
        json("POST", "admin", ROLES + "/schemes", "{'name':'Team'}");
        int other = json("POST", "admin", ROLES + "/schemes", "{'name':'Other'}").json().get("id").asInt();

        // Scheme names clash regardless of case, both on create and on renaming another scheme.
        Answer taken = json("POST", "admin", ROLES + "/schemes", "{'name':'TEAM'}");
        assertEquals(400, taken.status);
        assertEquals("Name is already being used", taken.json().get("errors").get("name").asText());
        assertEquals("Name cannot be empty", json("POST", "admin", ROLES + "/schemes", "{'name':''}").json().get("errors").get("name").asText());
        assertEquals(400, json("PUT", "admin", ROLES + "/schemes/" + other, "{'name':'team'}").status);
        // Sending a scheme's own name with a new description is accepted, and the refused calls
        // left the count at two.
        assertEquals(200, json("PUT", "admin", ROLES + "/schemes/" + other, "{'name':'Other','description':'Ours'}").status);
        assertEquals(2, get("admin", ROLES + "/schemes").json().size());
    }

    @Test
    public void aSchemeFromAProjectHoldsItsRoleActorsAndGoesWithThem() throws Exception {
        // pid names the project whose role actors are copied; success comes back as the string
        // true.
        JsonNode answer = json("POST", "admin", ROLES + "/create-scheme-from-project", "{'name':'Alpha team','pid':'10000'}").json();
        assertEquals("true", answer.get("success").asText());
        JsonNode roles = get("admin", ROLES + "/role/" + answer.get("id").asText()).json();
        assertEquals("[jira-users]", actors(roles.get(0)));
        assertEquals("[bob]", actors(roles.get(1)));
        assertEquals("[jira-administrators]", actors(roles.get(2)));
        // A scheme built from a project has blankOutRoles set even though the request did not send
        // it.
        assertTrue(get("admin", ROLES + "/schemes/" + answer.get("id").asText()).json().get("blankOutRoles").asBoolean());

        // Deleting the scheme answers with an empty list body and removes its actor rows as well.
        assertEquals("[]", call("DELETE", "admin", ROLES + "/schemes/" + answer.get("id").asText(), null, null).body);
        assertEquals(0, host.getComponent(ActiveObjects.class).find(RoleEntity.class).length);
    }

    @Test
    public void onlyAdministratorsReachRoleSchemes() throws Exception {
        int id = json("POST", "admin", ROLES + "/schemes", "{'name':'Team'}").json().get("id").asInt();
        for (String user : new String[]{null, "bob"}) {
            assertEquals(401, get(user, ROLES + "/schemes").status);
            // Refused role posts write no actor rows, as the final count shows.
            assertEquals(401, form("POST", user, ROLES + "/role/" + id + "/10001", "type", "group", "items", "jira-users").status);
        }
        assertEquals(0, host.getComponent(ActiveObjects.class).find(RoleEntity.class).length);
    }
}
