/*
 * Carries an id, name and description for JSON. Values come only from the constructors, with the
 * empty one giving id -1 and null name and description.
 */
package com.norsabex.jira.projectcreator.rest.versions;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ProjectVersionBean {
  @JsonSerialize
  int id;
  @JsonSerialize
  String name;
  @JsonSerialize
  String description;

  public ProjectVersionBean() {
    id = -1;
  }

  public ProjectVersionBean(int id, String name, String description) {
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
