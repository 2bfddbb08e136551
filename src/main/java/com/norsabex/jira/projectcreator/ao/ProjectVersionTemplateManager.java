/*
 * Declares the operations for version-scheme templates: creating, reading, updating and deleting
 * schemes and their versions, building a scheme from an existing project's versions, and checking
 * whether a scheme or version name is free. Schemes and versions are looked up by their integer
 * ids.
 */
package com.norsabex.jira.projectcreator.ao;

import java.util.List;

public interface ProjectVersionTemplateManager
{
    List<ProjectVersionScheme> getSchemes();

    ProjectVersionScheme createNewProjectVersionScheme(String name);

    void updateProjectVersionScheme(ProjectVersionScheme projectVersionScheme);

    ProjectVersionScheme getThisProjectVersionScheme(int id);

    void deleteProjectVersionScheme(int id);

    ProjectVersionScheme createSchemeFromProject(String name, Long projectId);

    boolean verifySchemeName(String name);

    ProjectVersion createNewVersion(String name, String description, int schemeId);

    List<ProjectVersion> getProjectVersionsForScheme(int schemeId);

    ProjectVersion updateVersion(int id, String name, String description);

    void deleteVersion(int id);

    boolean verifyVersionName(int schemeId, String name);
}
