/*
 * Holds a version scheme's id, name and project versions as a Jackson-serialized value, filled
 * through one of four constructors and read back through getters.
 */
package com.norsabex.jira.projectcreator.rest.versions;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ProjectVersionSchemeBean {
  @JsonSerialize
  int id;
  @JsonSerialize
  String name;
  @JsonSerialize
  List<ProjectVersionBean> projectVersions;

  /**
   * An id of -1 with an empty name and list marks an unset scheme.
   */
  public ProjectVersionSchemeBean() {
    id = -1;
    name = "";
    // A fresh list here keeps getProjectVersions from returning null.
    projectVersions = new ArrayList<ProjectVersionBean>();
  }

  public ProjectVersionSchemeBean(int id) {
    this.id = id;
    name = "";
    projectVersions = new ArrayList<ProjectVersionBean>();
  }

  public ProjectVersionSchemeBean(int id, String name) {
    this.id = id;
    this.name = name;
    projectVersions = new ArrayList<ProjectVersionBean>();
  }

  public ProjectVersionSchemeBean(int id, String name, List<ProjectVersionBean> projectVersion) {
    this.id = id;
    this.name = name;
    // The caller's list is kept as passed, so a null argument leaves the field null.
    this.projectVersions = projectVersion;
  }
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public List<ProjectVersionBean> getProjectVersions() {
    return projectVersions;
  }
}
