// Stand-in for Jira's JiraServiceContextImpl: the acting user and the errors a service call reports.
package com.atlassian.jira.bc;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class JiraServiceContextImpl {
    private final User user;
    private final ErrorCollection errorCollection = new SimpleErrorCollection();

    public JiraServiceContextImpl(User user) {
        this.user = user;
    }

    public User getLoggedInUser() {
        return user;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
