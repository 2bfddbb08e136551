package com.norsabex.jira.projectcreator.ao;

import com.atlassian.crowd.embedded.api.User;
import com.norsabex.jira.projectcreator.EffectiveTemplate;
import com.norsabex.jira.projectcreator.ExpandedProjectTemplate;

import java.util.List;

public interface ProjectTemplateService
{
    /**
     * Returns all ProjectTemplate's that exist
     *
     * @return List<ProjectTemplate> of all ProjectTemplate records
     */
    List<ProjectTemplate> getAllProjectTemplates();

    /**
     * Returns a specific ProjectTemplate
     *
     * @param id Specific id of ProjectTemplate to get
     *
     * @return Single Project Template object
     */
    ProjectTemplate getTemplate(int id);

    /**
     * Delete a Project Template
     *
     * @param id Specif id of Project Template to delete
     */
    void deleteTemplate(int id);

    /**
     * Create a new template with only a name
     *
     * @param name The Name you want to give this new template
     *
     * @return The created Project Template
     */
    ProjectTemplate createNewTemplate(String name);

    /**
     * Save a modified Project template
     *
     * @param template The Project Template you want to save
     */
    void updateTemplate(ProjectTemplate template);

    /**
     * Creates a new template based on the parameter configuration of an existing project
     *
     * @param name The name this template will be labeled with
     * @param id   The specific id of the project we are cloning the configuration from
     *
     * @return The created ProjectTemplate
     */
    ProjectTemplate createTemplateFromProject(String name, Long id);

    /**
     * Clones an existing template under a new name
     *
     * @param name The name this template will be labeled with
     * @param id   Id of template we are cloning
     *
     * @return The new cloned ProjectTemplate
     */
    ProjectTemplate cloneTemplate(String name, int id);

    /*
     * The following are not AO methods but are the central service methods for the templates and provide the
     * pattern to be followed.
     */
    ExpandedProjectTemplate getThisExpandedProjectTemplate(int id, User u);

    List<ExpandedProjectTemplate> getAllExpandedProjectTemplates(User u);

    List<String> getGroupsWithRights();

    void setGroupsWithRights(List<String> rightsGroups);

    boolean canUserCreate(User u);

    List<String> getGroupOfOwnerUsers();

    void setGroupOfOwnerUsers(List<String> allowedGroups);

    EffectiveTemplate getEffectiveTemplate(int id);

    void registerCreation(Long pid, Integer template, String username);

    List<ProjectCreated> getAllProjectCreationsForTemplate(Integer template);

    int getNumProjectCreationsForTemplate(Integer template);

    List<ProjectCreated> getAllProjectCreations();

}
