/*
 * Jackson body with public name and pid fields; JSON properties it lacks are ignored instead of
 * failing.
 */
package com.norsabex.jira.projectcreator.rest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateSchemeFromProjectBean {

    @JsonSerialize
    public String name;

    @JsonSerialize
    public String pid;
}
