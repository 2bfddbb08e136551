/*
 * Holds a role scheme's id, name, description, list of roles and a blank-out flag as a value
 * object marked for Jackson serialization. The constructors take progressively more fields and
 * default the rest. The getters expose every field except the role list.
 */
package com.norsabex.jira.projectcreator.rest.roles;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class RoleSchemeBean {
    @JsonSerialize
    int id;
    @JsonSerialize
    String name;
    @JsonSerialize
    String description;
    @JsonSerialize
    List<RoleBean> roles;
    @JsonSerialize
    Boolean blankOutRoles;


    /**
     * An id of -1 and empty strings stand for an unset scheme. Unlike every other constructor,
     * this one leaves blankOutRoles null.
     */
    public RoleSchemeBean() {
        this.id = -1;
        this.name = "";
        this.description = "";
        this.roles = new ArrayList<RoleBean>();
    }

    /**
     * Each constructor starts the role list empty, and this class never adds to it.
     */
    public RoleSchemeBean(int id) {
        this.id = id;
        this.name = "";
        this.description = "";
        this.blankOutRoles = false;
        this.roles = new ArrayList<RoleBean>();
    }

    public RoleSchemeBean(int id, String name) {
        this.id = id;
        this.name = name;
        this.description = "";
        this.blankOutRoles = false;
        this.roles = new ArrayList<RoleBean>();
    }

    public RoleSchemeBean(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.blankOutRoles = false;
        this.roles = new ArrayList<RoleBean>();
    }

    public RoleSchemeBean(int id, String name, String description, boolean blankOutRoles) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.blankOutRoles = blankOutRoles;
        this.roles = new ArrayList<RoleBean>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null for a bean built by the no-argument constructor, so unboxing the result to
     * boolean would throw NullPointerException.
     */
    public Boolean getBlankOutRoles() {
        return this.blankOutRoles;
    }
}
