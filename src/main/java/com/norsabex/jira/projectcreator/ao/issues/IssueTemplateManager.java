/*
 * Contract for storing issue templates and their fields: listing, creating, loading by ID, saving
 * and deleting templates, and creating, saving or deleting the fields attached to one.
 */
package com.norsabex.jira.projectcreator.ao.issues;

import java.util.List;

public interface IssueTemplateManager {

    public List<IssueTemplate> getAllTemplates();
    public IssueTemplate createTemplate(String name);
    public IssueTemplate getThisTemplate(int id);
    public void saveTemplate(IssueTemplate issueTemplate);
    public void deleteTemplate(IssueTemplate issueTemplate);

    public void deleteField(IssueField issueField);
    public void updateField(IssueField issueField);
    public IssueField createField(IssueTemplate template);
}
