// Stand-in for Jira's IssueManager: handed to the plug-in, which calls nothing on it.
package com.atlassian.jira.issue;

public class IssueManager {
}
