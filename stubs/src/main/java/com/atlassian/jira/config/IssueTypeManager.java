// Stand-in for Jira's IssueTypeManager: the issue types of the data file.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IssueTypeManager {
    private final List<IssueType> issueTypes = new ArrayList<IssueType>();

    public void addIssueType(IssueType issueType) {
        issueTypes.add(issueType);
    }

    public Collection<IssueType> getIssueTypes() {
        return new ArrayList<IssueType>(issueTypes);
    }
}
