// Stand-in for SAL's @WebSudoRequired: marks actions that want a fresh administrator sign-in; sign-in here is the request's credentials.
package com.atlassian.sal.api.websudo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WebSudoRequired {
}
