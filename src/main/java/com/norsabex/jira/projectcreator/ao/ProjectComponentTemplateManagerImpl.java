/*
 * Stores component schemes and their template components through ActiveObjects, and uses Jira's
 * ProjectComponentManager only to read an existing project's components. A component points to its
 * scheme, and the scheme's getProjectComponents relation is what the read, copy and delete paths
 * walk. Name checks are case-insensitive linear scans, over every scheme or over one scheme's
 * components. createSchemeFromProject chains the name check, the scheme creation and one
 * createNewComponent call per project component.
 */
package com.norsabex.jira.projectcreator.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectComponentTemplateManagerImpl implements ProjectComponentTemplateManager
{

    private final ActiveObjects activeObjects;

    private final ProjectComponentManager projectComponentManager;

    public ProjectComponentTemplateManagerImpl(ActiveObjects activeObjects, ProjectComponentManager projectComponentManager)
    {
        this.activeObjects = activeObjects;
        this.projectComponentManager = projectComponentManager;
    }

    @Override
    public List<ProjectComponentScheme> getBucketList()
    {
        // find with no query returns every scheme; Arrays.asList wraps that array in a fixed-size
        // list, so callers cannot add to it or remove from it.
        List<ProjectComponentScheme> projectComponentSchemes = Arrays.asList(activeObjects.find(ProjectComponentScheme.class));

        return projectComponentSchemes;
    }

    @Override
    public ProjectComponentScheme createNewProjectComponentBucket(String name)
    {
        final ProjectComponentScheme projectComponentScheme = activeObjects.create(ProjectComponentScheme.class);
        projectComponentScheme.setName(name);
        // Setter values are only written to the database on save, so without this call the name
        // would not be stored.
        projectComponentScheme.save();

        return projectComponentScheme;
    }

    @Override
    public void updateProjectComponentBucket(ProjectComponentScheme projectComponentScheme)
    {
        // Persists whatever setters the caller has already applied to the entity; this method
        // changes no fields itself.
        projectComponentScheme.save();
    }

    @Override
    public ProjectComponentScheme getThisProjectComponentBucket(int id)
    {
        return activeObjects.get(ProjectComponentScheme.class, id);
    }

    @Override
    public void deleteProjectComponentBucket(int id)
    {
        // The scheme's components are deleted first, so no component is left referring to a scheme
        // that no longer exists.
        for (ProjectComponent projectComponent : getThisProjectComponentBucket(id).getProjectComponents())
        {
            activeObjects.delete(projectComponent);
        }
        activeObjects.delete(getThisProjectComponentBucket(id));
    }

    @Override
    public boolean verifySchemeName(String name)
    {
        // Both sides are lower-cased, so if a scheme named "Backend" exists, "backend" returns
        // false; a null name throws here.
        String validationName = name.toLowerCase();
        for (ProjectComponentScheme scheme : getBucketList())
        {
            if (scheme.getName().toLowerCase().equals(validationName))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public ProjectComponentScheme createSchemeFromProject(String name, Long projectId)
    {
        // A taken name returns null and creates nothing, so callers must check the result for
        // null.
        if (!verifySchemeName(name))
        {
            return null;
        }

        ProjectComponentScheme projectComponentScheme;
        projectComponentScheme = createNewProjectComponentBucket(name);

        for (com.atlassian.jira.bc.project.component.ProjectComponent projectComponent : projectComponentManager.findAllForProject(projectId))
        {
            // Each Jira component's lead becomes the template's default assignee, and the scheme
            // is looked up again by id for every component.
            createNewComponent(projectComponent.getName(), projectComponent.getDescription(), projectComponent.getLead(), projectComponentScheme.getID());
        }

        return projectComponentScheme;
    }

    @Override
    public ProjectComponent createNewComponent(String name, String description, String owner, int bucketId)
    {
        ProjectComponent projectComponent = activeObjects.create(ProjectComponent.class);
        projectComponent.setDefaultAssignee(owner);
        projectComponent.setName(name);
        projectComponent.setDescription(description);
        // This reference is what the scheme's getProjectComponents reads back, so a component
        // created without it would not appear under any scheme.
        projectComponent.setProjectComponentBucket(getThisProjectComponentBucket(bucketId));
        projectComponent.save();

        return projectComponent;
    }

    @Override
    public List<ProjectComponent> getProjectComponentForBucket(int bucketId)
    {
        List<ProjectComponent> components = new ArrayList<>();

        // Copies the relation's array into a mutable list.
        for (ProjectComponent projectComponent : getThisProjectComponentBucket(bucketId).getProjectComponents())
        {
            components.add(projectComponent);
        }
        return components;
    }

    @Override
    public ProjectComponent updateComponent(int id, String name, String description, String owner)
    {
        // All three fields are overwritten with the arguments as given; the component's scheme
        // link is left unchanged.
        ProjectComponent projectComponent = activeObjects.get(ProjectComponent.class, id);
        projectComponent.setName(name);
        projectComponent.setDefaultAssignee(owner);
        projectComponent.setDescription(description);
        projectComponent.save();

        return projectComponent;
    }

    @Override
    public void deleteComponent(int id)
    {
        activeObjects.delete(activeObjects.get(ProjectComponent.class, id));
    }

    @Override
    public boolean verifyComponentName(int schemeId, String name)
    {
        // The check is limited to one scheme, so the same component name may still be used in a
        // different scheme.
        String validationName = name.toLowerCase();
        for (ProjectComponent component : getProjectComponentForBucket(schemeId))
        {
            if (component.getName().toLowerCase().equals(validationName))
            {
                return false;
            }
        }

        return true;
    }
}
