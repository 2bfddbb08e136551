/*
 * Jira web action whose default request always returns the success result, doing no other work.
 */
package com.norsabex.jira.projectcreator.actions;

import com.atlassian.jira.web.action.JiraWebActionSupport;

public class WhatsNewAction extends JiraWebActionSupport {

    public String doDefault() {
        return "success";
    }
}
