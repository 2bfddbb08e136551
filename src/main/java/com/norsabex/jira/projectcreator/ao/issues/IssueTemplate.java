/*
 * Active Objects entity holding a template name, with its issue fields reached one-to-many.
 */
package com.norsabex.jira.projectcreator.ao.issues;

import net.java.ao.Entity;
import net.java.ao.OneToMany;

public interface IssueTemplate extends Entity {
    public void setName(String name);
    public String getName();

    @OneToMany
    public IssueField[] getIssueFields();
}
