// Stand-in for Jira's SimpleErrorCollection.
package com.atlassian.jira.util;

public class SimpleErrorCollection extends ErrorCollection {
}
