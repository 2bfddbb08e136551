// Stand-in for Jira's CustomFieldUtils: the issue contexts of a list of projects, here the projects themselves.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.context.manager.JiraContextTreeManager;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldUtils {
    public static List<Project> buildJiraIssueContexts(boolean global, Long[] categoryIds, Long[] projectIds, JiraContextTreeManager treeManager) {
        List<Project> contexts = new ArrayList<Project>();
        for (Long projectId : projectIds) {
            contexts.add(treeManager.getProjectManager().getProjectObj(projectId));
        }
        return contexts;
    }
}
