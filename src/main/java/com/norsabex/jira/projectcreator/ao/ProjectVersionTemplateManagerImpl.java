/*
 * Stores version-scheme templates and their versions through ActiveObjects, and can copy the
 * versions of an existing Jira project into a new scheme. The name checks compare lowercased names
 * against every scheme, or against the versions of one scheme. createSchemeFromProject runs its
 * check before it creates anything. Deleting a scheme removes its versions first.
 */
package com.norsabex.jira.projectcreator.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;

import java.util.ArrayList;
import java.util.List;

public class ProjectVersionTemplateManagerImpl implements ProjectVersionTemplateManager
{
    private final ActiveObjects activeObjects;

    private final VersionManager versionManager;

    public ProjectVersionTemplateManagerImpl(ActiveObjects activeObjects, VersionManager versionManager)
    {
        this.activeObjects = activeObjects;
        this.versionManager = versionManager;
    }

    @Override
    public List<ProjectVersionScheme> getSchemes()
    {
        // Copies the array returned by ActiveObjects into a list so callers get a List; if no rows
        // exist, the list is empty.
        List<ProjectVersionScheme> schemes = new ArrayList<>();
        final ProjectVersionScheme[] aoProjectVersionSchemes = activeObjects.find(ProjectVersionScheme.class);
        for (ProjectVersionScheme projectVersionScheme : aoProjectVersionSchemes)
        {
            schemes.add(projectVersionScheme);
        }

        return schemes;
    }

    @Override
    public boolean verifySchemeName(String name)
    {
        // The comparison ignores case, so "Release" clashes with an existing "release" and the
        // method returns false. A null name throws NullPointerException.
        String validationName = name.toLowerCase();
        for (ProjectVersionScheme scheme : getSchemes())
        {
            if (scheme.getName().toLowerCase().equals(validationName))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public ProjectVersionScheme createNewProjectVersionScheme(String name)
    {
        final ProjectVersionScheme projectVersionScheme = activeObjects.create(ProjectVersionScheme.class);
        projectVersionScheme.setName(name);
        // create makes the row first, so the name set afterwards only persists once save is
        // called.
        projectVersionScheme.save();

        return projectVersionScheme;
    }

    @Override
    public void updateProjectVersionScheme(ProjectVersionScheme projectVersionScheme)
    {
        // Persists only the changes the caller has already made through the setters.
        projectVersionScheme.save();
    }

    @Override
    public ProjectVersionScheme getThisProjectVersionScheme(int id)
    {
        return activeObjects.get(ProjectVersionScheme.class, id);
    }

    @Override
    public void deleteProjectVersionScheme(int id)
    {
        // Each version is deleted before the scheme, so no version row is left pointing at a
        // removed scheme. The scheme is looked up by id both here and for the final delete.
        for (ProjectVersion projectVersion : getThisProjectVersionScheme(id).getProjectVersions())
        {
            activeObjects.delete(projectVersion);
        }
        activeObjects.delete(getThisProjectVersionScheme(id));
    }

    @Override
    public ProjectVersionScheme createSchemeFromProject (String name, Long projectId)
    {

        // A name that clashes returns null and creates nothing, so callers must handle a null
        // result.
        if (!verifySchemeName(name))
        {
            return null;
        }

        ProjectVersionScheme projectVersionScheme;
        projectVersionScheme = createNewProjectVersionScheme (name);

        // Only each version's name and description are copied into the template. A project with no
        // versions yields an empty scheme.
        for (Version v : versionManager.getVersions(projectId))
        {
            // Uses the id of the scheme just saved, so each new version is linked back to it.
            createNewVersion(v.getName(),v.getDescription(),projectVersionScheme.getID());
        }

        return projectVersionScheme;
    }

    @Override
    public ProjectVersion createNewVersion(String name, String description, int schemeId)
    {
        ProjectVersion projectVersion = activeObjects.create(ProjectVersion.class);
        projectVersion.setName(name);
        projectVersion.setDescription(description);
        // Setting this reference is what makes the version appear in the scheme's
        // getProjectVersions.
        projectVersion.setProjectVersionScheme(getThisProjectVersionScheme(schemeId));
        projectVersion.save();

        return projectVersion;
    }

    @Override
    public List<ProjectVersion> getProjectVersionsForScheme (int schemeId)
    {
        List<ProjectVersion> versions = new ArrayList<ProjectVersion>();

        for (ProjectVersion projectVersion : getThisProjectVersionScheme(schemeId).getProjectVersions())
        {
            versions.add(projectVersion);
        }
        return versions;
    }

    @Override
    public ProjectVersion updateVersion (int id, String name, String description)
    {
        // Overwrites both fields of the version with this id and saves it; its scheme link stays
        // unchanged.
        ProjectVersion projectVersion =  activeObjects.get(ProjectVersion.class,id);
        projectVersion.setName(name);
        projectVersion.setDescription(description);
        projectVersion.save();

        return projectVersion;
    }

    @Override
    public void deleteVersion (int id)
    {
        activeObjects.delete(activeObjects.get(ProjectVersion.class,id));
    }

    @Override
    public boolean verifyVersionName(int schemeId, String name)
    {
        // Applies the same case-insensitive rule as verifySchemeName, but only within one scheme.
        // For example, "v1" clashes with "V1" in the same scheme but is free in any other scheme.
        String validationName = name.toLowerCase();
        for (ProjectVersion projectVersion : getProjectVersionsForScheme(schemeId))
        {
            if (projectVersion.getName().toLowerCase().equals(validationName))
            {
                return false;
            }
        }

        return true;
    }

}
