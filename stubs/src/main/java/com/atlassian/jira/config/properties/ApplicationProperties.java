// Stand-in for Jira's ApplicationProperties: options and strings, in memory.
package com.atlassian.jira.config.properties;

import java.util.HashMap;
import java.util.Map;

public class ApplicationProperties {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public boolean getOption(String key) {
        return Boolean.TRUE.equals(properties.get(key));
    }

    public void setOption(String key, boolean value) {
        properties.put(key, value);
    }

    /**
     * Unset keys give null here; Jira falls back to its shipped defaults.
     */
    public String getString(String key) {
        return (String) properties.get(key);
    }

    public void setString(String key, String value) {
        properties.put(key, value);
    }
}
