// Stand-in for Jira's OptionSetManager: the options of a field configuration.
package com.atlassian.jira.issue.fields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

public class OptionSetManager {
    public FieldConfig getOptionsForConfig(FieldConfig config) {
        return config;
    }
}
