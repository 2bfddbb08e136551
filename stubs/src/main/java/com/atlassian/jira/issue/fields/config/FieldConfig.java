// Stand-in for Jira's FieldConfig: the one configuration of an issue type scheme, holding its options (issue types).
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.fields.option.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldConfig {
    private final List<Option> options = new ArrayList<Option>();

    public Collection<Option> getOptions() {
        return options;
    }
}
