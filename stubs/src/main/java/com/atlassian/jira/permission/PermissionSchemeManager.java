// Stand-in for Jira's PermissionSchemeManager.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.SchemeManager;

public class PermissionSchemeManager extends SchemeManager {
}
