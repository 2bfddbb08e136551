package com.norsabex.jira.projectcreator.rest.export;

public class ProjectExportEndPoints {
}
