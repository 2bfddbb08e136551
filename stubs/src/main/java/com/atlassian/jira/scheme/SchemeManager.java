// Stand-in for Jira's scheme managers' common part: the schemes of one kind, the first the default, and which project uses which.
package com.atlassian.jira.scheme;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemeManager {
    private final List<Scheme> schemes = new ArrayList<Scheme>();
    private final Map<Long, Scheme> projectSchemes = new HashMap<Long, Scheme>();

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public List<Scheme> getSchemeObjects() {
        return new ArrayList<Scheme>(schemes);
    }

    public Scheme getSchemeObject(Long id) {
        for (Scheme scheme : schemes) {
            if (scheme.getId().equals(id)) {
                return scheme;
            }
        }
        return null;
    }

    public Scheme getSchemeFor(Project project) {
        // A project with no scheme of its own gets the first scheme added here, or null if there
        // is none, while Jira returns only a scheme associated with the project.
        return projectSchemes.getOrDefault(project.getId(), schemes.isEmpty() ? null : schemes.get(0));
    }

    public boolean isUsingDefaultScheme(Project project) {
        return !projectSchemes.containsKey(project.getId());
    }

    public void addSchemeToProject(Project project, Scheme scheme) {
        projectSchemes.put(project.getId(), scheme);
    }

    public void removeSchemesFromProject(Project project) {
        projectSchemes.remove(project.getId());
    }
}
