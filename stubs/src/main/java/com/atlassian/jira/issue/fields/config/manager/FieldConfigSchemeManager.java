// Stand-in for Jira's FieldConfigSchemeManager: finds issue type schemes and changes the projects they apply to.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.Project;

import java.util.List;

public class FieldConfigSchemeManager {
    private final IssueTypeSchemeManager issueTypeSchemeManager;

    public FieldConfigSchemeManager(IssueTypeSchemeManager issueTypeSchemeManager) {
        this.issueTypeSchemeManager = issueTypeSchemeManager;
    }

    public FieldConfigScheme getFieldConfigScheme(Long id) {
        // Searches only issue type schemes; Jira finds any scheme id.
        for (FieldConfigScheme scheme : issueTypeSchemeManager.getAllSchemes()) {
            if (scheme.getId().equals(id)) {
                return scheme;
            }
        }
        return null;
    }

    /** The contexts are the projects that CustomFieldUtils.buildJiraIssueContexts names. */
    public FieldConfigScheme updateFieldConfigScheme(FieldConfigScheme scheme, List<Project> contexts, String field) {
        scheme.setAssociatedProjectObjects(contexts);
        return scheme;
    }
}
