// Stand-in for Jira's SearchProvider: handed to the plug-in, which calls nothing on it.
package com.atlassian.jira.issue.search;

public class SearchProvider {
}
