/*
 * Contract for managing named component schemes and the template components inside them. It covers
 * creating, reading, updating and deleting both schemes and components, and copying an existing
 * project's components into a new scheme. It also checks whether a scheme name, or a component
 * name within one scheme, is still free before it is used.
 */
package com.norsabex.jira.projectcreator.ao;

import java.util.List;

public interface ProjectComponentTemplateManager
{
    List<ProjectComponentScheme> getBucketList();

    ProjectComponentScheme createNewProjectComponentBucket(String name);

    void updateProjectComponentBucket(ProjectComponentScheme projectComponentScheme);

    ProjectComponentScheme getThisProjectComponentBucket(int id);

    void deleteProjectComponentBucket(int id);

    boolean verifySchemeName(String name);

    ProjectComponentScheme createSchemeFromProject(String name, Long projectId);

    ProjectComponent createNewComponent(String name, String description, String owner, int bucketId);

    List<ProjectComponent> getProjectComponentForBucket(int bucketId);

    ProjectComponent updateComponent(int id, String name, String description, String owner);

    void deleteComponent(int id);

    boolean verifyComponentName(int schemeId, String name);
}
