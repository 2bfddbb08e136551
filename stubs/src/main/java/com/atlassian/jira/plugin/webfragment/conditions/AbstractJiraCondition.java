// Stand-in for Jira's AbstractJiraCondition: a web fragment condition asked about the user of the request.
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.Map;

public abstract class AbstractJiraCondition {
    public abstract boolean shouldDisplay(User user, JiraHelper jiraHelper);

    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(ComponentAccessor.getComponentOfType(JiraAuthenticationContext.class).getLoggedInUser(), new JiraHelper());
    }
}
