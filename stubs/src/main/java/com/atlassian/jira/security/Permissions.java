// Stand-in for Jira's Permissions: the permission ids that the plug-in checks.
package com.atlassian.jira.security;

public class Permissions {
    public static final int ADMINISTER = 0;
    public static final int PROJECT_ADMIN = 23;
}
