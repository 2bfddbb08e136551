/*
 * Jira web action that lets a global administrator confirm and then delete a stored project
 * template, picked by the templateId request parameter. doDefault checks the ADMINISTER permission
 * and returns the confirm result, whose page can load the template through getTemplate. doDelete
 * repeats the check, deletes by the parsed id and redirects to the template admin page. Both
 * getTemplate and doDelete need templateId set to a numeric string first, because Integer.parseInt
 * throws on null or non-numeric text.
 */
package com.norsabex.jira.projectcreator.actions;

import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.norsabex.jira.projectcreator.ExpandedProjectTemplate;
import com.norsabex.jira.projectcreator.ao.ProjectTemplateService;

@WebSudoRequired
public class AdminTemplateDeleteAction extends JiraWebActionSupport {
    private final String SECURITY_BREACH = "securitybreach";

    private final ProjectTemplateService projectTemplateService;
    private final GlobalPermissionManager globalPermissionManager;

    public String templateId;

    public AdminTemplateDeleteAction(ProjectTemplateService projectTemplateService,
                                     GlobalPermissionManager globalPermissionManager) {
        this.projectTemplateService = projectTemplateService;
        this.globalPermissionManager = globalPermissionManager;
    }

    public void setTemplateId(final String id) {
        this.templateId = id;
    }

    public ExpandedProjectTemplate getTemplate() {
        return projectTemplateService.getThisExpandedProjectTemplate(Integer.parseInt(templateId), getLoggedInUser());
    }

    public String doDefault() {
        // Only sysadmins should see this
        if (!globalPermissionManager.hasPermission(Permissions.ADMINISTER, getLoggedInUser())) {
            return SECURITY_BREACH;
        }

        return "confirm" ;
    }

    /**
     * The delete only runs once the XSRF token check from the annotation has passed and the
     * permission check below has passed.
     */
    @RequiresXsrfCheck
    public String doDelete() {
        // Only sysadmins should see this
        if (!globalPermissionManager.hasPermission(Permissions.ADMINISTER, getLoggedInUser())) {
            return SECURITY_BREACH;
        }

        // The id is parsed here rather than in the setter, so a malformed id fails at delete time.
        projectTemplateService.deleteTemplate(Integer.parseInt(templateId));

        return getRedirect("/secure/norsabexCPAdminCreateTemplate!default.jspa");
    }
}
