// Stand-in for Jira's FieldLayoutScheme: a field configuration scheme as the admin pages list it.
package com.atlassian.jira.issue.fields.layout.field;

public class FieldLayoutScheme extends FieldConfigurationScheme {
    public FieldLayoutScheme(Long id, String name, String description) {
        super(id, name, description);
    }
}
