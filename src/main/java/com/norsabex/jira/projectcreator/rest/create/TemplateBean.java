/*
 * Describes one template for JSON exchange, with its package-private fields exposed through the
 * annotations. Name, guidance, id and background icon have getters and setters, while the two
 * lists have only setters.
 */
package com.norsabex.jira.projectcreator.rest.create;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so incoming payloads may
 * carry extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateBean {

    @JsonSerialize
    String name;

    @JsonSerialize
    String guidance;

    /**
     * A primitive int, so it reads 0 when never set.
     */
    @JsonSerialize
    int id;

    @JsonSerialize
    String backgroundIcon;

    @JsonSerialize
    List<KeyValBean> categories;

    @JsonSerialize
    List<KeyValBean> owners;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuidance() {
        return guidance;
    }

    public void setGuidance(String guidance) {
        this.guidance = guidance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBackgroundIcon() {
        return backgroundIcon;
    }

    public void setBackgroundIcon(String backgroundIcon) {
        this.backgroundIcon = backgroundIcon;
    }

    public void setCategories(List<KeyValBean> categories) {
        this.categories = categories;
    }

    public void setOwners(List<KeyValBean> owners) {
        this.owners = owners;
    }

}
