/*
 * Jackson-serialized snapshot of a component scheme: its name, description and one ComponentExport
 * per project component. The no-argument constructor gives an empty component list and null name
 * and description, to be filled through the setters and addComponent. The other constructor copies
 * from a ProjectComponentScheme.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.norsabex.jira.projectcreator.ao.ProjectComponent;
import com.norsabex.jira.projectcreator.ao.ProjectComponentScheme;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ComponentSchemeExport {

    @JsonSerialize
    private List<ComponentExport> components = null;
    @JsonSerialize
    private String                name       = null;
    @JsonSerialize
    private String                description = null;

    public ComponentSchemeExport()
    {
        this.components = new ArrayList<ComponentExport>();
    }

    /**
     * Only the name and the components are copied here; description stays null unless
     * setDescription is called.
     */
    public ComponentSchemeExport(ProjectComponentScheme projectComponentScheme)
    {
        this.name = projectComponentScheme.getName();
        // Created before the loop because addComponent appends to this list and does not create
        // it.
        this.components = new ArrayList<ComponentExport>();

        for (ProjectComponent projectComponent : projectComponentScheme.getProjectComponents())
        {
            this.addComponent(new ComponentExport(projectComponent));
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<ComponentExport> getComponents()
    {
        // Returns the live list, so changes by the caller alter this export.
        return components;
    }

    public void addComponent(ComponentExport componentExport)
    {
        this.components.add(componentExport);
    }
}
