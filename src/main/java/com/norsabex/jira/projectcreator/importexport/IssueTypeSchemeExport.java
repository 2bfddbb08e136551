/*
 * Builds a serializable view of an issue type scheme: its name, description and one
 * IssueTypeExport per issue type in it. The option set manager lists the options of the scheme's
 * single field config. The constants manager turns each option id into an issue type object. The
 * no-argument constructor leaves the name and description null and the list empty.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.option.Option;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class IssueTypeSchemeExport {
    @JsonSerialize
    List<IssueTypeExport> issueTypeExportList = null;
    @JsonSerialize
    String name = null;
    @JsonSerialize
    String description = null;

    public IssueTypeSchemeExport() {
        this.issueTypeExportList = new ArrayList<IssueTypeExport>();
    }

    public IssueTypeSchemeExport(FieldConfigScheme issueTypeScheme, OptionSetManager optionSetManager, ConstantsManager constantsManager) {
        this.name = issueTypeScheme.getName();
        this.description = issueTypeScheme.getDescription();
        this.issueTypeExportList = new ArrayList<IssueTypeExport>();

        // Issue type membership is read from the scheme's one field config, whose option set holds
        // the member issue types.
        FieldConfig config = issueTypeScheme.getOneAndOnlyConfig();
        Collection<Option> options = optionSetManager.getOptionsForConfig(config).getOptions();

        // The exports follow the order of the option collection, and an empty option set gives an
        // empty list.
        for (Option option : options) {
            // The option id is used directly as the issue type id for the lookup.
            IssueType issueType = constantsManager.getIssueTypeObject(option.getId());
            this.addIssueType(new IssueTypeExport(issueType));
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Despite its name, this returns the live list of issue type exports.
     */
    public List<IssueTypeExport> getIssueTypeSchemes() {
        return issueTypeExportList;
    }

    public void addIssueType(IssueTypeExport issueTypeExport) {
        this.issueTypeExportList.add(issueTypeExport);
    }
}
