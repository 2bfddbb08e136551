/*
 * Converts stored project templates to and from a portable export object. Export loads a template
 * by id and turns its component scheme, comma-separated category ids, default assignee and issue
 * type scheme into parts of the export. Import goes the other way: it creates a new template under
 * the given name and rebuilds the component scheme and its components from the export. It then
 * copies the assignee type and creates an issue type scheme only when no existing scheme has the
 * same name. Finally it saves the template and returns a newline-separated status text.
 */
package com.norsabex.jira.projectcreator.importexport;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.ProjectAssigneeTypes;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.norsabex.jira.projectcreator.ao.ProjectComponentScheme;
import com.norsabex.jira.projectcreator.ao.ProjectComponentTemplateManager;
import com.norsabex.jira.projectcreator.ao.ProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;
import com.norsabex.jira.projectcreator.ao.ProjectVersionTemplateManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ImportExportManagerImpl implements ImportExportManager {
    private final ProjectTemplateService projectTemplateService;
    private final ProjectComponentTemplateManager projectComponentTemplateManager;
    private final ProjectVersionTemplateManager projectVersionTemplateManager;
    private final ProjectManager projectManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final OptionSetManager optionSetManager;
    private final ConstantsManager constantsManager;
    private final IssueTypeManager issueTypeManager;

    public ImportExportManagerImpl(ProjectTemplateService projectTemplateService, ProjectComponentTemplateManager projectComponentTemplateManager, ProjectVersionTemplateManager projectVersionTemplateManager, ProjectManager projectManager, IssueTypeSchemeManager issueTypeSchemeManager, FieldConfigSchemeManager fieldConfigSchemeManager, OptionSetManager optionSetManager, ConstantsManager constantsManager, IssueTypeManager issueTypeManager) {
        this.projectTemplateService = projectTemplateService;
        this.projectComponentTemplateManager = projectComponentTemplateManager;
        this.projectVersionTemplateManager = projectVersionTemplateManager;
        this.projectManager = projectManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.optionSetManager = optionSetManager;
        this.constantsManager = constantsManager;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public ProjectTemplateExport exportProjectTemplate(int projectTemplateId) {
        ProjectTemplateExport export = new ProjectTemplateExport();
        // If the service returns null for this id, the getComponentScheme call below throws a
        // NullPointerException.
        ProjectTemplate projectTemplate = projectTemplateService.getTemplate(projectTemplateId);

        if (projectTemplate.getComponentScheme() != null) {
            // The template stores the component scheme as a number, which intValue turns into the
            // int id the manager expects; a scheme that no longer exists leaves the component
            // export unset.
            ProjectComponentScheme projectComponentScheme = projectComponentTemplateManager.getThisProjectComponentBucket(projectTemplate.getComponentScheme().intValue());
            if (projectComponentScheme != null) {
                export.setComponentSchemeExport(new ComponentSchemeExport(projectComponentScheme));
            }
        }

        // The categories are stored as comma-separated ids; for example "10000,10001" gives two
        // lookups. Long.parseLong throws a NumberFormatException on any entry that is not a plain
        // number, such as " 10001" or the empty piece from "10000,,10001".
        if (projectTemplate.getProjectCats() != null && !projectTemplate.getProjectCats().equals("")) {
            // Keying the map by name collapses duplicates, so two ids whose categories share a
            // name export one entry; the HashMap gives the names in no set order.
            Map<String, String> categoryMap = new HashMap<String, String>();
            for (String categoryIdStr : projectTemplate.getProjectCats().split(",")) {
                Long categoryId = Long.parseLong(categoryIdStr);
                ProjectCategory projectCategory = projectManager.getProjectCategoryObject(categoryId);
                if (projectCategory != null) {
                    categoryMap.put(projectCategory.getName(), projectCategory.getName());
                }
            }
            export.setCategoryNames(new ArrayList<String>(categoryMap.keySet()));
        }

        // The two checks are independent; a default assignee matching neither constant leaves the
        // assignee type untouched by this method.
        if (projectTemplate.getDefaultAssignee().equals(ProjectAssigneeTypes.PROJECT_LEAD)) {
            export.setAssigneeType(ProjectTemplateExport.AssigneeType.PROJECT_LEAD);
        }

        if (projectTemplate.getDefaultAssignee().equals(ProjectAssigneeTypes.UNASSIGNED)) {
            export.setAssigneeType(ProjectTemplateExport.AssigneeType.UNASSIGNED);
        }

        // The issue type field holds the id of a field config scheme; a missing scheme leaves the
        // issue type export unset.
        if (projectTemplate.getIssueTypes() != null) {
            FieldConfigScheme scheme = fieldConfigSchemeManager.getFieldConfigScheme(projectTemplate.getIssueTypes());
            if (scheme != null) {
                IssueTypeSchemeExport schemeExport = new IssueTypeSchemeExport(scheme, optionSetManager, constantsManager);
                export.setIssueTypeSchemeExport(schemeExport);
            }
        }

        return export;
    }

    public String importProjectTemplate(ProjectTemplateExport projectTemplateExport, String name) {
        StringBuffer status = new StringBuffer();

        // The template is created before anything else, so it already exists if a later step
        // throws, but the assignee change is only stored by updateTemplate at the end.
        ProjectTemplate projectTemplate = projectTemplateService.createNewTemplate(name);

        if (projectTemplateExport.getComponentSchemeExport() != null) {
            // Components are attached to the new scheme through its ID, and the status lists the
            // scheme name and then each component name, one per line.
            ProjectComponentScheme projectComponentScheme = projectComponentTemplateManager.createNewProjectComponentBucket(projectTemplateExport.getComponentSchemeExport().getName());
            status.append("Created Component Schemed:");
            status.append("\n");
            status.append(projectComponentScheme.getName());
            status.append("\n");
            for (ComponentExport componentExport : projectTemplateExport.getComponentSchemeExport().getComponents()) {
                projectComponentTemplateManager.createNewComponent(componentExport.getName(), componentExport.getDescription(), componentExport.getLead(), projectComponentScheme.getID());
                status.append(componentExport.getName());
                status.append("\n");
            }
        }

        // Calling equals on the constant means a null assignee type in the export matches neither
        // branch, so the default set by createNewTemplate stays.
        if (ProjectTemplateExport.AssigneeType.PROJECT_LEAD.equals(projectTemplateExport.getAssigneeType())) {
            projectTemplate.setDefaultAssignee(ProjectAssigneeTypes.PROJECT_LEAD);
        } else if (ProjectTemplateExport.AssigneeType.UNASSIGNED.equals(projectTemplateExport.getAssigneeType())) {
            projectTemplate.setDefaultAssignee(ProjectAssigneeTypes.UNASSIGNED);
        }
        // This is appended even when neither branch ran, and it has no trailing newline.
        status.append("Added assignee type");

        String issueTypeSchemeName = null;
        boolean foundConflictIssueTypeScheme = false;
        // Scans every existing issue type scheme for an exact, case-sensitive name match; any
        // match leaves issueTypeSchemeName null so nothing is created. For example, an export
        // named "Default" is skipped when "Default" exists, but is created when only "default"
        // exists.
        if (projectTemplateExport.getIssueTypeSchemeExport() != null) {
            for (FieldConfigScheme issueTypeScheme : issueTypeSchemeManager.getAllSchemes()) {
                if (issueTypeScheme.getName().equals(projectTemplateExport.getIssueTypeSchemeExport().getName())) {
                    foundConflictIssueTypeScheme = true;
                }
            }
            if (!foundConflictIssueTypeScheme) {
                issueTypeSchemeName = projectTemplateExport.getIssueTypeSchemeExport().getName();
            }
        }
        Map<String, String> currentIssueType = new HashMap<String, String>();
        Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
        for (IssueType issueType : issueTypes) {
            currentIssueType.put(issueType.getName(), issueType.getName());
        }

        if (issueTypeSchemeName != null) {
            // The new scheme takes the exported description, with null passed as the third
            // argument.
            issueTypeSchemeManager.create(issueTypeSchemeName, projectTemplateExport.getIssueTypeSchemeExport().getDescription(), null);
        }

        // Persists the default assignee set above on the template created at the start.
        projectTemplateService.updateTemplate(projectTemplate);

        return status.toString();
    }
}
