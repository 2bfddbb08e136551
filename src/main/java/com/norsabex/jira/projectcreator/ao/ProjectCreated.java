package com.norsabex.jira.projectcreator.ao;

import java.util.Date;

import net.java.ao.Entity;

/**
 * ActiveObjects record of a project created from a template
 */
public interface ProjectCreated extends Entity
{
    void setPid(Long pid);

    Long getPid();

    void setTemplate(Integer template);

    Integer getTemplate();

    String getCreator();

    void setCreator(String creator);

    Date getCreation();

    void setCreation(Date creation);
}
