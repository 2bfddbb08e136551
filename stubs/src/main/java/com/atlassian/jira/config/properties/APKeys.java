// Stand-in for Jira's APKeys: the application property keys that the plug-in reads.
package com.atlassian.jira.config.properties;

public class APKeys {
    public static final String JIRA_OPTION_ALLOWUNASSIGNED = "jira.option.allowunassigned";
}
