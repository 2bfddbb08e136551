// Stand-in for Jira's JiraAuthenticationContext: the user of the request being served on this thread.
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

public class JiraAuthenticationContext {
    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<ApplicationUser>();

    public void setLoggedInUser(ApplicationUser applicationUser) {
        user.set(applicationUser);
    }

    public ApplicationUser getUser() {
        return user.get();
    }

    public User getLoggedInUser() {
        return user.get();
    }
}
