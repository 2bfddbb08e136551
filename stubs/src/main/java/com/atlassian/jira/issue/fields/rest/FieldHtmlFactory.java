// Stand-in for Jira's FieldHtmlFactory: handed to the plug-in, which calls nothing on it.
package com.atlassian.jira.issue.fields.rest;

public class FieldHtmlFactory {
}
