// Stand-in for Jira's IssueTypeSchemeManager: the issue type schemes, the first (id 10000, global) the default, the others numbered on from it.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class IssueTypeSchemeManager {
    private final List<FieldConfigScheme> schemes = new ArrayList<FieldConfigScheme>();
    public FieldConfigScheme create(String name, String description, List<IssueType> issueTypes) {
        long id = 10000;
        for (FieldConfigScheme existing : schemes) {
            id = Math.max(id, existing.getId() + 1);
        }
        FieldConfigScheme scheme = new FieldConfigScheme(id, name, description, schemes.isEmpty());
        if (issueTypes != null) {
            scheme.getOneAndOnlyConfig().getOptions().addAll(issueTypes);
        }
        schemes.add(scheme);
        return scheme;
    }

    public List<FieldConfigScheme> getAllSchemes() {
        return new ArrayList<FieldConfigScheme>(schemes);
    }

    /**
     * With no scheme created yet this throws IndexOutOfBoundsException, where Jira always has a
     * default issue type scheme.
     */
    public FieldConfigScheme getDefaultIssueTypeScheme() {
        return schemes.get(0);
    }

    public FieldConfigScheme getConfigScheme(Project project) {
        for (FieldConfigScheme scheme : schemes) {
            if (scheme.getAssociatedProjectObjects().contains(project)) {
                return scheme;
            }
        }
        return getDefaultIssueTypeScheme();
    }
}
