/*
 * JSON entry of a Long id, a string id and a label, filled through setters only; with no getters,
 * the annotated fields carry the values out.
 */
package com.norsabex.jira.projectcreator.rest.create;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class KeyValBean {

    @JsonSerialize
    Long id;

    @JsonSerialize
    String idString;

    @JsonSerialize
    String label;

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
