/*
 * Top-level export of a project template. It bundles the issue type scheme export, the component
 * scheme export, a default assignee choice and category names. Every field starts null and is set
 * separately through its setter. ImportExportManager returns this type.
 */
package com.norsabex.jira.projectcreator.importexport;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class ProjectTemplateExport {
	
    /**
     * The two default assignee choices a template can record: the project lead or no one.
     */
    public enum AssigneeType {
        PROJECT_LEAD, UNASSIGNED
    }

	@JsonSerialize
	private IssueTypeSchemeExport issueTypeSchemeExport = null;
	@JsonSerialize
	private ComponentSchemeExport componentSchemeExport = null;
	@JsonSerialize
	private AssigneeType assigneeType = null;

	private List<String> categoryNames = null;

	public void setCategoryNames(List<String> categoryNames)
	{
		// Keeps the caller's list itself, not a copy, so later changes to that list show here.
		this.categoryNames = categoryNames;
	}

	public List<String> getCategoryNames()
	{
		return categoryNames;
	}

	public void setAssigneeType(AssigneeType assigneeType)
	{
		this.assigneeType = assigneeType;
	}

	public AssigneeType getAssigneeType()
	{
		return assigneeType;
	}

	public void setIssueTypeSchemeExport(IssueTypeSchemeExport issueTypeSchemeExport)
	{
		this.issueTypeSchemeExport = issueTypeSchemeExport;
	}

	public IssueTypeSchemeExport getIssueTypeSchemeExport()
	{
		return issueTypeSchemeExport;
	}

	public void setComponentSchemeExport(ComponentSchemeExport componentSchemeExport)
	{
		this.componentSchemeExport = componentSchemeExport;
	}

	public ComponentSchemeExport getComponentSchemeExport()
	{
		return componentSchemeExport;
	}

}
