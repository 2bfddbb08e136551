/*
 * Serializable view of an issue type screen scheme with its name, description and a list of screen
 * mappings per issue type. After construction the list is empty. Entries come only from
 * addIssueTypeScreen calls made afterwards.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class IssueTypeScreenSchemeExport {
    @JsonSerialize
    String name = null;
    @JsonSerialize
    String description = null;
    @JsonSerialize
    List<IssueTypeScreenExport> issueTypeScreenExportList;

    public IssueTypeScreenSchemeExport(IssueTypeScreenScheme issueTypeScreenScheme) {
        this.name = issueTypeScreenScheme.getName();
        this.description = issueTypeScreenScheme.getDescription();
        // Must exist before addIssueTypeScreen, which appends without checking for null.
        this.issueTypeScreenExportList = new ArrayList<IssueTypeScreenExport>();

        for (IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity : issueTypeScreenScheme.getEntities()) {
            // entities are not added to the export
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<IssueTypeScreenExport> getIssueTypeScreenExports() {
        // Returns the live list; changes by the caller show up in the serialized output.
        return issueTypeScreenExportList;
    }

    public void addIssueTypeScreen(IssueTypeScreenExport issueTypeScreenExport) {
        this.issueTypeScreenExportList.add(issueTypeScreenExport);
    }
}
