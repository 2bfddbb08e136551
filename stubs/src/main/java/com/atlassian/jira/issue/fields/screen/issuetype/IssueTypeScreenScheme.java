// Stand-in for Jira's IssueTypeScreenScheme.
package com.atlassian.jira.issue.fields.screen.issuetype;

import java.util.Collection;

public interface IssueTypeScreenScheme {
    Long getId();

    String getName();

    String getDescription();

    Collection<IssueTypeScreenSchemeEntity> getEntities();
}
