// Stand-in for Jira's VersionService: checks a new version's name and creates it.
package com.atlassian.jira.bc.project.version;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class VersionService {
    private final VersionManager versionManager;

    public VersionService(VersionManager versionManager) {
        this.versionManager = versionManager;
    }

    /**
     * Only an empty or duplicate name is caught here; the user, releaseDate and
     * scheduleAfterVersion are ignored, whereas Jira also rejects users who may not administer the
     * project and bad release dates.
     */
    public CreateVersionValidationResult validateCreateVersion(User user, Project project, String name, Date releaseDate,
                                                               String description, Long scheduleAfterVersion) {
        Set<CreateVersionValidationResult.Reason> reasons = EnumSet.noneOf(CreateVersionValidationResult.Reason.class);
        if (name == null || name.trim().isEmpty()) {
            reasons.add(CreateVersionValidationResult.Reason.NO_VERSION_NAME);
        }
        for (Version version : versionManager.getVersions(project)) {
            if (version.getName().equalsIgnoreCase(name)) {
                reasons.add(CreateVersionValidationResult.Reason.DUPLICATE_NAME);
            }
        }
        return new CreateVersionValidationResult(project, name, description, reasons);
    }

    public Version createVersion(User user, CreateVersionValidationResult result) {
        return versionManager.createVersion(result.name, result.description, result.project.getId());
    }

    public static class CreateVersionValidationResult {
        public enum Reason {
            NO_VERSION_NAME, DUPLICATE_NAME
        }

        private final Project project;
        private final String name;
        private final String description;
        private final Set<Reason> reasons;

        CreateVersionValidationResult(Project project, String name, String description, Set<Reason> reasons) {
            this.project = project;
            this.name = name;
            this.description = description;
            this.reasons = reasons;
        }

        public boolean isValid() {
            return reasons.isEmpty();
        }

        public Set<Reason> getReasons() {
            return reasons;
        }
    }
}
