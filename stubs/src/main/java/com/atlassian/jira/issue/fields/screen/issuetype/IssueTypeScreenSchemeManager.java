// Stand-in for Jira's IssueTypeScreenSchemeManager: issue type screen schemes and which project uses which.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeManager;

import java.util.Collection;

public class IssueTypeScreenSchemeManager extends SchemeManager {
    public Collection<? extends IssueTypeScreenScheme> getIssueTypeScreenSchemes() {
        return getSchemeObjects();
    }

    public IssueTypeScreenScheme getIssueTypeScreenScheme(Long id) {
        return getSchemeObject(id);
    }

    public IssueTypeScreenScheme getIssueTypeScreenScheme(Project project) {
        return getSchemeFor(project);
    }

    public void addSchemeAssociation(Project project, IssueTypeScreenScheme scheme) {
        addSchemeToProject(project, (Scheme) scheme);
    }

    /**
     * Ignores the scheme and drops all of the project's schemes; Jira removes only that
     * association.
     */
    public void removeSchemeAssociation(Project project, IssueTypeScreenScheme scheme) {
        removeSchemesFromProject(project);
    }
}
