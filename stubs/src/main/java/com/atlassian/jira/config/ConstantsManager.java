// Stand-in for Jira's ConstantsManager: issue types by id.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

public class ConstantsManager {
    private final IssueTypeManager issueTypeManager;

    public ConstantsManager(IssueTypeManager issueTypeManager) {
        this.issueTypeManager = issueTypeManager;
    }

    public IssueType getIssueTypeObject(String id) {
        for (IssueType issueType : issueTypeManager.getIssueTypes()) {
            if (issueType.getId().equals(id)) {
                return issueType;
            }
        }
        return null;
    }
}
