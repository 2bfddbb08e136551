// Stand-in for Jira's Option: one option of a field configuration, by id.
package com.atlassian.jira.issue.fields.option;

public class Option {
    private final String id;

    public Option(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
