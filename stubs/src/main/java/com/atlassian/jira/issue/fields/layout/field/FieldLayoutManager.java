// Stand-in for Jira's FieldLayoutManager: field configuration schemes and which project uses which (none: the system default).
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldLayoutManager {
    private final List<FieldLayoutScheme> schemes = new ArrayList<FieldLayoutScheme>();
    private final Map<Long, Long> projectSchemes = new HashMap<Long, Long>();

    public void addFieldLayoutScheme(FieldLayoutScheme scheme) {
        schemes.add(scheme);
    }

    public List<FieldLayoutScheme> getFieldLayoutSchemes() {
        return new ArrayList<FieldLayoutScheme>(schemes);
    }

    public FieldConfigurationScheme getFieldConfigurationScheme(Long id) {
        for (FieldLayoutScheme scheme : schemes) {
            if (scheme.getId().equals(id)) {
                return scheme;
            }
        }
        return null;
    }

    public FieldConfigurationScheme getFieldConfigurationScheme(Project project) {
        return getFieldConfigurationScheme(projectSchemes.get(project.getId()));
    }

    public void addSchemeAssociation(Project project, Long schemeId) {
        projectSchemes.put(project.getId(), schemeId);
    }

    public void removeSchemeAssociation(Project project, Long schemeId) {
        projectSchemes.remove(project.getId(), schemeId);
    }
}
