/*
 * Holds the name and description copied from a FieldScreenScheme, with both fields marked for
 * Jackson serialization so they appear in exported JSON.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ScreenExport {
    @JsonSerialize
    String name = null;
    @JsonSerialize
    String description = null;

    public ScreenExport(FieldScreenScheme fieldScreenScheme) {
        this.name = fieldScreenScheme.getName();
        this.description = fieldScreenScheme.getDescription();
    }
}
