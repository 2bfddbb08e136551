// Stand-in for Jira's @RequiresXsrfCheck: the host runs such an action command only when its atl_token parameter is the user's token.
package com.atlassian.jira.security.xsrf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresXsrfCheck {
}
