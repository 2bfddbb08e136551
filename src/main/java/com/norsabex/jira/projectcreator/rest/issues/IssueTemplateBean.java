/*
 * JSON form of an id, name and description, with unknown incoming properties ignored. Only name
 * has a getter, and id is 0 until setId is called.
 */
package com.norsabex.jira.projectcreator.rest.issues;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueTemplateBean {

    @JsonSerialize
    int id;

    @JsonSerialize
    String name;

    @JsonSerialize
    String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }
}
