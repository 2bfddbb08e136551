// Stand-in for Jira's FieldConfigurationScheme.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.scheme.Scheme;

public class FieldConfigurationScheme extends Scheme {
    public FieldConfigurationScheme(Long id, String name, String description) {
        super(id, name, description);
    }
}
