// Stand-in for Jira's ProjectService: validates and creates projects and sets their schemes.
package com.atlassian.jira.bc.project;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.JiraKeyUtils;

public class ProjectService {
    private final ProjectManager projectManager;
    private final UserManager userManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final NotificationSchemeManager notificationSchemeManager;
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    public ProjectService(ProjectManager projectManager, UserManager userManager, PermissionSchemeManager permissionSchemeManager,
                          NotificationSchemeManager notificationSchemeManager, IssueSecuritySchemeManager issueSecuritySchemeManager) {
        this.projectManager = projectManager;
        this.userManager = userManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
    }

    /**
     * Only name, key and lead are checked here; url, assigneeType and avatarId are ignored, unlike
     * Jira, which also validates the URL and assignee type.
     */
    public boolean isValidAllProjectData(JiraServiceContextImpl context, String name, String key, String lead, String url,
                                         Long assigneeType, Long avatarId) {
        ErrorCollection errors = context.getErrorCollection();
        if (name == null || name.trim().isEmpty()) {
            errors.addError("projectName", "You must specify a valid project name.");
        } else if (name.length() > 80) {
            errors.addError("projectName", "The project name must not exceed 80 characters in length.");
        }
        if (!JiraKeyUtils.validProjectKey(key)) {
            errors.addError("projectKey", "You must specify a valid project key.");
        } else if (projectManager.getProjectObjByKeyIgnoreCase(key) != null) {
            errors.addError("projectKey", "Project '" + key + "' uses this project key.");
        }
        if (userManager.getUserByName(lead) == null) {
            errors.addError("projectLead", "The user you have specified as project lead does not exist.");
        }
        return !errors.hasAnyErrors();
    }

    public Project createProject(CreateProjectValidationResult result) {
        // Description is passed as null, and url and avatar id are not kept in the result, whereas
        // Jira's createProject applies the description and URL it was given.
        return projectManager.createProject(null, result.key, result.name, result.lead, result.assigneeType);
    }

    /**
     * The user is ignored and any project found is returned, whereas Jira's getProjectById reports
     * an error for a user who may not browse the project.
     */
    public GetProjectResult getProjectById(User user, Long id) {
        return new GetProjectResult(projectManager.getProjectObj(id));
    }

    public void updateProjectSchemes(UpdateProjectSchemesValidationResult result, Project project) {
        setScheme(permissionSchemeManager, project, result.permissionSchemeId);
        setScheme(notificationSchemeManager, project, result.notificationSchemeId);
        setScheme(issueSecuritySchemeManager, project, result.issueSecuritySchemeId);
    }

    private void setScheme(SchemeManager schemeManager, Project project, Long schemeId) {
        schemeManager.removeSchemesFromProject(project);
        if (schemeId != null && schemeManager.getSchemeObject(schemeId) != null) {
            schemeManager.addSchemeToProject(project, schemeManager.getSchemeObject(schemeId));
        }
    }

    public static class CreateProjectValidationResult {
        private final String name;
        private final String key;
        private final String lead;
        private final Long assigneeType;

        public CreateProjectValidationResult(ErrorCollection errors, String name, String key, String description, String lead,
                                             String url, Long assigneeType, Long avatarId) {
            this.name = name;
            this.key = key;
            this.lead = lead;
            this.assigneeType = assigneeType;
        }
    }

    public static class UpdateProjectSchemesValidationResult {
        private final ErrorCollection errors;
        private final Long permissionSchemeId;
        private final Long notificationSchemeId;
        private final Long issueSecuritySchemeId;

        public UpdateProjectSchemesValidationResult(ErrorCollection errors, Long permissionSchemeId, Long notificationSchemeId,
                                                    Long issueSecuritySchemeId) {
            this.errors = errors;
            this.permissionSchemeId = permissionSchemeId;
            this.notificationSchemeId = notificationSchemeId;
            this.issueSecuritySchemeId = issueSecuritySchemeId;
        }

        public boolean isValid() {
            return !errors.hasAnyErrors();
        }
    }

    public static class GetProjectResult {
        private final Project project;

        GetProjectResult(Project project) {
            this.project = project;
        }

        public Project getProject() {
            return project;
        }
    }
}
