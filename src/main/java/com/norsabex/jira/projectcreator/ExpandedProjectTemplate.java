/*
 * Immutable holder: every value is set once by the constructor, with no null checks, and only read
 * back through the getters.
 */
package com.norsabex.jira.projectcreator;

import java.util.Map;

/**
 * A template as its users see it: its name, guidance, group limit and categories (category id to name)
 */
public class ExpandedProjectTemplate
{
    private final int id;
    private final String name;
    private final String guidance;
    private final String groupLimit;
    /**
     * The caller's map is stored as given, not copied, so later changes to it show through
     * getCategories.
     */
    private final Map<Long, String> categories;

    public ExpandedProjectTemplate(int id, String name, String guidance, String groupLimit, Map<Long, String> categories)
    {
        this.id = id;
        this.name = name;
        this.guidance = guidance;
        this.groupLimit = groupLimit;
        this.categories = categories;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getGuidance()
    {
        return guidance;
    }

    public String getGroupLimit()
    {
        return groupLimit;
    }

    public Map<Long, String> getCategories()
    {
        return categories;
    }
}
