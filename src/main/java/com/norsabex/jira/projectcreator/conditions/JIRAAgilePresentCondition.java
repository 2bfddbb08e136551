/*
 * Web-fragment condition that shows its fragment only while the plugin with the hard-coded key is
 * enabled, whoever the user is and whatever the page. The plugin accessor comes in through the
 * constructor.
 */
package com.norsabex.jira.projectcreator.conditions;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractJiraCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.plugin.PluginAccessor;

public class JIRAAgilePresentCondition extends AbstractJiraCondition {

    private final PluginAccessor            pluginAccessor;

    public JIRAAgilePresentCondition(
            PluginAccessor pluginAccessor)
    {
        this.pluginAccessor = pluginAccessor;
    }

    public boolean shouldDisplay(User user, JiraHelper jiraHelper)
    {
        // Asked on every call and never cached, so the result follows the plugin's current enabled
        // state. The user and helper arguments are not read.
        return pluginAccessor.isPluginEnabled(
                "com.pyxis.greenhopper.jira");
    }
}
