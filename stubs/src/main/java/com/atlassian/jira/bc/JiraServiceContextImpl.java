// Stand-in for Jira's JiraServiceContextImpl: the errors a service call reports.
package com.atlassian.jira.bc;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class JiraServiceContextImpl {
    private final ErrorCollection errorCollection = new SimpleErrorCollection();

    public JiraServiceContextImpl(User user) {
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
