// Stand-in for atlassian-plugins' PluginAccessor: which plug-ins are enabled, from the data file.
package com.atlassian.plugin;

import java.util.HashSet;
import java.util.Set;

public class PluginAccessor {
    private final Set<String> enabledPlugins = new HashSet<String>();

    public void setPluginEnabled(String key, boolean enabled) {
        if (enabled) {
            enabledPlugins.add(key);
        } else {
            enabledPlugins.remove(key);
        }
    }

    public boolean isPluginEnabled(String key) {
        return enabledPlugins.contains(key);
    }
}
