/*
 * Gathers field-to-message errors that Jackson writes out as an errors object; a second error for
 * the same field replaces the first.
 */
package com.norsabex.jira.projectcreator.rest;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ErrorResource {

    @JsonSerialize
    Map<String, String> errors = new HashMap<String, String>();

    public void addError(String field, String message) {
        errors.put(field, message);
    }
}
