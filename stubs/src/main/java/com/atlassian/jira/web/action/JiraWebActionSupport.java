// Stand-in for Jira's JiraWebActionSupport: the base of webwork actions, with the request's user and redirects.
package com.atlassian.jira.web.action;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraWebActionSupport {
    public static final String NONE = "none";

    protected final Logger log = LoggerFactory.getLogger(getClass());
    private String redirect;

    public User getLoggedInUser() {
        return ComponentAccessor.getComponentOfType(JiraAuthenticationContext.class).getLoggedInUser();
    }

    /** Asks the host to redirect to a path under Jira's context path; the view is then none. */
    public String getRedirect(String url) {
        redirect = url;
        return NONE;
    }

    public String getRedirectUrl() {
        return redirect;
    }
}
