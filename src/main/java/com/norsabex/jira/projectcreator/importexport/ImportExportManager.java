/*
 * Contract for turning the project template with a given integer id into a ProjectTemplateExport.
 */
package com.norsabex.jira.projectcreator.importexport;

public interface ImportExportManager {
    public ProjectTemplateExport exportProjectTemplate(int projectTemplateId);
}
