/*
 * Carries the outcome of one project creation as a JSON object. The annotated public fields
 * serialize under their own names, and each setter only assigns its field.
 */
package com.norsabex.jira.projectcreator.rest.create;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class CreationResultsBean {

    /**
     * hasError starts false, so a result reports success unless setHasError(true) is called.
     */
    @JsonSerialize
    public boolean hasError = false;
    @JsonSerialize
    public String name;
    @JsonSerialize
    public String key;
    @JsonSerialize
    public String general;
    @JsonSerialize
    public String browseURL;
    @JsonSerialize
    public String adminURL;
    /**
     * Starts as an empty string, so it serializes as "" rather than null when no fragment is set.
     */
    @JsonSerialize
    public String extraHTMLFragment = "";

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public void setBrowseURL(String browseURL) {
        this.browseURL = browseURL;
    }

    public void setAdminURL(String adminURL) {
        this.adminURL = adminURL;
    }

    public void setExtraHTMLFragment(String html) {
        this.extraHTMLFragment = html;
    }

}
