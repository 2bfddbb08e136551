// Stand-in for Jira's WorkflowSchemeManager.
package com.atlassian.jira.workflow;

import com.atlassian.jira.scheme.SchemeManager;

public class WorkflowSchemeManager extends SchemeManager {
}
