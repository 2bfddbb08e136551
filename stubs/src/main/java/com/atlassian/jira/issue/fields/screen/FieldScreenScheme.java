// Stand-in for Jira's FieldScreenScheme.
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.scheme.Scheme;

public class FieldScreenScheme extends Scheme {
    public FieldScreenScheme(Long id, String name, String description) {
        super(id, name, description);
    }
}
