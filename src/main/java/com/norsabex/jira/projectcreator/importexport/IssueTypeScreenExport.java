/*
 * Pairs an issue type's name with a ScreenExport built from the field screen scheme that one
 * screen-scheme entity assigns to it. Each mapping is serialized as that name plus the screen.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class IssueTypeScreenExport {
    @JsonSerialize
    String     issueType = null;
    @JsonSerialize
    ScreenExport screen = null;

    public IssueTypeScreenExport(IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity) {
        this.issueType = issueTypeScreenSchemeEntity.getIssueTypeObject().getName();
        this.screen = new ScreenExport(issueTypeScreenSchemeEntity.getFieldScreenScheme());
    }
}
