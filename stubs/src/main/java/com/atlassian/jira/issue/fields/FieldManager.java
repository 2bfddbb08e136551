// Stand-in for Jira's FieldManager: the issue type field, named by its id.
package com.atlassian.jira.issue.fields;

public class FieldManager {
    public String getIssueTypeField() {
        return "issuetype";
    }

    public void refresh() {
    }
}
