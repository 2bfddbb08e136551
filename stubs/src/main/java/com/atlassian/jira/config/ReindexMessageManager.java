// Stand-in for Jira's ReindexMessageManager: handed to the plug-in, which calls nothing on it.
package com.atlassian.jira.config;

public class ReindexMessageManager {
}
