// Stand-in for Jira's IssueTypeScreenSchemeEntity: which screen scheme an issue type uses.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;

public class IssueTypeScreenSchemeEntity {
    private final IssueType issueType;
    private final FieldScreenScheme fieldScreenScheme;

    public IssueTypeScreenSchemeEntity(IssueType issueType, FieldScreenScheme fieldScreenScheme) {
        this.issueType = issueType;
        this.fieldScreenScheme = fieldScreenScheme;
    }

    public IssueType getIssueTypeObject() {
        return issueType;
    }

    public FieldScreenScheme getFieldScreenScheme() {
        return fieldScreenScheme;
    }
}
