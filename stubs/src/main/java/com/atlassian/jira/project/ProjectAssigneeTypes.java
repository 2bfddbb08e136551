// Stand-in for Jira's ProjectAssigneeTypes: who new issues are assigned to.
package com.atlassian.jira.project;

public class ProjectAssigneeTypes {
    public static final long PROJECT_LEAD = 2;
    public static final long UNASSIGNED = 3;

    public static String getPrettyAssigneeType(Long type) {
        return type == PROJECT_LEAD ? "Project Lead" : type == UNASSIGNED ? "Unassigned" : null;
    }
}
