/*
 * Carries an id, name and description for JSON. The fields are set only through the constructors,
 * and the empty constructor leaves id -1 with name and description null.
 */
package com.norsabex.jira.projectcreator.rest.components;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ProjectComponentBean {

    @JsonSerialize
    int id;

    @JsonSerialize
    String name;

    @JsonSerialize
    String description;

    public ProjectComponentBean() {
        this.id = -1;
    }

    public ProjectComponentBean(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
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
}
