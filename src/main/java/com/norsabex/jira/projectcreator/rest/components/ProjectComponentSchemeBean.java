/*
 * Holds a component scheme's id, name and component list as a value object that Jackson serializes
 * through the annotated fields. Constructors fill any omitted argument with a default (id -1,
 * empty name, new empty list), and getters expose the fields.
 */
package com.norsabex.jira.projectcreator.rest.components;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ProjectComponentSchemeBean {

    @JsonSerialize
    int id;

    @JsonSerialize
    String name;

    @JsonSerialize
    List<ProjectComponentBean> projectComponents;

    /**
     * Id defaults to -1 here, and the list starts empty.
     */
    public ProjectComponentSchemeBean() {
        this.id = -1;
        this.name = "";
        this.projectComponents = new ArrayList<ProjectComponentBean>();
    }

    public ProjectComponentSchemeBean(int id) {
        this.id = id;
        this.name = "";
        this.projectComponents = new ArrayList<ProjectComponentBean>();
    }

    public ProjectComponentSchemeBean(int id, String name) {
        this.id = id;
        this.name = name;
        this.projectComponents = new ArrayList<ProjectComponentBean>();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to it show in this
     * bean; a null list stays null.
     */
    public ProjectComponentSchemeBean(int id, String name, List<ProjectComponentBean> projectComponent) {
        this.id = id;
        this.name = name;
        this.projectComponents = projectComponent;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so callers can add components directly.
     */
    public List<ProjectComponentBean> getProjectComponents() {
        return projectComponents;
    }
}
