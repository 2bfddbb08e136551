// Stand-in for Jira's JiraDurationUtils: looked up by the plug-in, which calls nothing on it.
package com.atlassian.jira.util;

public class JiraDurationUtils {
}
