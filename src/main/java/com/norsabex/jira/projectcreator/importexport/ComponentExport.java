/*
 * Copies a component's name, description and default assignee into a Jackson-serialized form for
 * export. The default assignee goes out under the field name lead.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.norsabex.jira.projectcreator.ao.ProjectComponent;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ComponentExport {
    @JsonSerialize
    private String name = null;
    @JsonSerialize
    private String description = null;
    @JsonSerialize
    private String lead = null;

    public ComponentExport(ProjectComponent projectComponent) {
        this.name = projectComponent.getName();
        this.description = projectComponent.getDescription();
        // Taken once at construction, so later changes to the component are not reflected here.
        this.lead = projectComponent.getDefaultAssignee();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLead() {
        return lead;
    }
}
