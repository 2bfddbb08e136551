// Stand-in for Jira's IssueSecuritySchemeManager: a project without one of its own has none.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeManager;

public class IssueSecuritySchemeManager extends SchemeManager {
    @Override
    public Scheme getSchemeFor(Project project) {
        return isUsingDefaultScheme(project) ? null : super.getSchemeFor(project);
    }
}
