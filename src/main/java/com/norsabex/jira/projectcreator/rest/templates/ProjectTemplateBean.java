/*
 * JSON form of a name, description, id and project count, with unknown incoming properties
 * ignored.
 */
package com.norsabex.jira.projectcreator.rest.templates;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectTemplateBean {

    @JsonSerialize
    String name;

    @JsonSerialize
    String description;

    @JsonSerialize
    int id;

    @JsonSerialize
    int numberOfProjects;

    /**
     * Id -1 stays until setId is called, and numberOfProjects stays 0 until setNumberOfProjects is
     * called.
     */
    public ProjectTemplateBean() {
        this.id = -1;
    }

    public ProjectTemplateBean(String name, String description, int id) {
        this.name = name;
        this.description = description;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This field has a setter but no getter, so it leaves the bean only through its annotated
     * field when serialized.
     */
    public void setNumberOfProjects(int numberOfProjects) {
        this.numberOfProjects = numberOfProjects;
    }
}
