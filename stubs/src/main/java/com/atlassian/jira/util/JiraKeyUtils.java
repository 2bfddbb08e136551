// Stand-in for Jira's JiraKeyUtils: a project key is a capital letter followed by capital letters, digits or underscores, at most 10 in all.
package com.atlassian.jira.util;

public class JiraKeyUtils {
    public static boolean validProjectKey(String key) {
        return key != null && key.matches("[A-Z][A-Z0-9_]{0,9}");
    }
}
