// Stand-in for Jira's JiraContextTreeManager: resolves the projects of issue contexts.
package com.atlassian.jira.issue.context.manager;

import com.atlassian.jira.project.ProjectManager;

public class JiraContextTreeManager {
    private final ProjectManager projectManager;

    public JiraContextTreeManager(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }
}
