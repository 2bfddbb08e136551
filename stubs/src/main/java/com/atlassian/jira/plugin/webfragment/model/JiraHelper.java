// Stand-in for Jira's JiraHelper: what a web fragment's condition is shown of the page; nothing here.
package com.atlassian.jira.plugin.webfragment.model;

public class JiraHelper {
}
