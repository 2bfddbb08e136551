// Stand-in for Jira's UserUtil: handed to the plug-in, which calls nothing on it.
package com.atlassian.jira.user.util;

public class UserUtil {
}
