/*
 * Pairs a name with a Long id, both fixed at construction and only read back.
 */
package com.norsabex.jira.projectcreator.dao;

public class AssigneeType {
    private final String name;
    private final Long id;

    public AssigneeType(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }
}
