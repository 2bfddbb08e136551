/*
 * Implements the issue template store directly on Active Objects, with no caching or checks of its
 * own. Templates and fields are created through the Active Objects service, given their initial
 * values, and then saved through the entity's own save call. Deleting a template removes its
 * fields first, so no field row is left pointing at a removed template.
 */
package com.norsabex.jira.projectcreator.ao.issues;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Arrays;
import java.util.List;

public class IssueTemplateManagerImpl implements IssueTemplateManager {

    private final ActiveObjects activeObjects;

    public IssueTemplateManagerImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public List<IssueTemplate> getAllTemplates() {
        // Arrays.asList wraps the found array as a fixed-size list, so callers cannot add or
        // remove entries through it.
        return Arrays.asList(activeObjects.find(IssueTemplate.class));
    }

    @Override
    public IssueTemplate createTemplate(String name) {
        final IssueTemplate issueTemplate = activeObjects.create(IssueTemplate.class);
        issueTemplate.setName(name);
        saveTemplate(issueTemplate);
        return issueTemplate;
    }

    @Override
    public IssueTemplate getThisTemplate(int id) {
        return activeObjects.get(IssueTemplate.class, id);
    }

    @Override
    public void saveTemplate(IssueTemplate issueTemplate) {
        issueTemplate.save();
    }

    @Override
    public void deleteTemplate(IssueTemplate issueTemplate) {
        // Fields go first because they reference this template; the one-to-many getter already
        // returns them as the array that delete accepts.
        activeObjects.delete(issueTemplate.getIssueFields());
        activeObjects.delete(issueTemplate);
    }

    @Override
    public void deleteField(IssueField issueField) {
        activeObjects.delete(issueField);
    }

    @Override
    public void updateField(IssueField issueField) {
        issueField.save();
    }

    @Override
    public IssueField createField(IssueTemplate template) {
        IssueField field = activeObjects.create(IssueField.class);
        // The link to the template is set before the first save, so the new field is stored
        // already attached.
        field.setIssueTemplate(template);
        updateField(field);
        return field;
    }
}
