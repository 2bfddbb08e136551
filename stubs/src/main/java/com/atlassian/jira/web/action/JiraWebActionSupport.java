// Stand-in for Jira's JiraWebActionSupport: the base of webwork actions, with the request's user and redirects.
package com.atlassian.jira.web.action;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraWebActionSupport {
    public static final String NONE = "none";
    private static final Map<String, String> XSRF_TOKENS = new ConcurrentHashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    protected final Logger log = LoggerFactory.getLogger(getClass());
    private String redirect;

    public User getLoggedInUser() {
        return ComponentAccessor.getComponentOfType(JiraAuthenticationContext.class).getLoggedInUser();
    }

    /** The user's anti-forgery token, for a form's atl_token parameter. */
    public String getXsrfToken() {
        User user = getLoggedInUser();
        // One token per user name, never renewed; Jira keeps its token in a cookie.
        return XSRF_TOKENS.computeIfAbsent(user == null ? "" : user.getName(), name -> new BigInteger(130, RANDOM).toString(32));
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
