/*
 * Wraps a template list and an admin flag for JSON; the list is assigned through
 * setTemplateBeanList, and isAdmin has no setter here, so it stays false unless the field is
 * assigned directly.
 */
package com.norsabex.jira.projectcreator.rest.create;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TemplateListBean {

    @JsonSerialize
    List<TemplateBean> templateList;

    @JsonSerialize
    Boolean isAdmin = false;

    public void setTemplateBeanList(List<TemplateBean> list) {
        templateList = list;
    }

}
