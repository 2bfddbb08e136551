// Stand-in for Jira's VersionManager: the versions of all projects, in memory.
package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class VersionManager {
    private final List<Version> versions = new ArrayList<Version>();

    public Version createVersion(String name, String description, Long projectId) {
        Version version = new Version(name, description, projectId);
        versions.add(version);
        return version;
    }

    public List<Version> getVersions(Long projectId) {
        List<Version> found = new ArrayList<Version>();
        for (Version version : versions) {
            if (version.getProjectId().equals(projectId)) {
                found.add(version);
            }
        }
        return found;
    }

    public List<Version> getVersions(Project project) {
        return getVersions(project.getId());
    }
}
