package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;

public class ScreenExport {
    String name = null;
    String description = null;

    public ScreenExport(FieldScreenScheme fieldScreenScheme) {
        this.name = fieldScreenScheme.getName();
        this.description = fieldScreenScheme.getDescription();
    }
}
