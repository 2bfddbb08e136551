/*
 * Models a project role for JSON output, holding its name, id, description, user names, actors and
 * an error message. Actors are added one at a time through addActor, which wraps each in an inner
 * RoleActorBean.
 */
package com.norsabex.jira.projectcreator.rest.roles;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class RoleBean {

    @JsonSerialize
    String name;

    @JsonSerialize
    long id;

    @JsonSerialize
    String description;
    @JsonSerialize
    List<String> users;

    @JsonSerialize
    List<RoleActorBean> actors;

    @JsonSerialize
    String errors;

    /**
     * Both constructors start the lists empty and errors as an empty string, so these serialize as
     * [] and "" rather than null. Description stays null and id stays 0 until they are set.
     */
    public RoleBean() {
        this.name = "";
        this.users = new ArrayList<String>();
        this.actors = new ArrayList<RoleActorBean>();
        this.errors = "";
    }

    public RoleBean(String name) {
        this.name = name;
        this.users = new ArrayList<String>();
        this.actors = new ArrayList<RoleActorBean>();
        this.errors = "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Takes (displayName, id, type, name), but the RoleActorBean constructor takes id first, so
     * this call reorders the arguments. Keep the two orders in step when changing either
     * signature.
     */
    public void addActor(String displayName, long id, String type, String name) {
        this.actors.add(new RoleActorBean(id, displayName, type, name));
    }

    /**
     * A non-static inner class, so an instance can be created only with an enclosing RoleBean, as
     * addActor does.
     */
    class RoleActorBean {
        @JsonSerialize
        String displayName;
        @JsonSerialize
        long id;
        @JsonSerialize
        String type;
        @JsonSerialize
        String name;

        public RoleActorBean(long id, String displayName, String type, String name) {
            this.displayName = displayName;
            this.id = id;
            this.type = type;
            this.name = name;
        }

    }

    /**
     * Replaces any earlier message rather than appending to it.
     */
    public void setError(String error) {
        this.errors = error;
    }
}
