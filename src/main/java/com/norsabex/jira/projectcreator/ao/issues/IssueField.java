/*
 * Active Objects entity holding one field key with its string value, each row tied to an issue
 * template.
 */
package com.norsabex.jira.projectcreator.ao.issues;

import net.java.ao.Entity;

public interface IssueField extends Entity {
    public void setFieldKey(String fieldKey);
    public String getFieldKey();
    public void setValue(String value);
    public String getValue();
    /**
     * Active Objects stores this reference as a foreign key column to the template's row.
     */
    public void setIssueTemplate(IssueTemplate template);
    public IssueTemplate getIssueTemplate();
}
