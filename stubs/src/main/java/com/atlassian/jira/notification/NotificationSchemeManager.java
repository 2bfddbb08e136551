// Stand-in for Jira's NotificationSchemeManager.
package com.atlassian.jira.notification;

import com.atlassian.jira.scheme.SchemeManager;

public class NotificationSchemeManager extends SchemeManager {
}
