/*
 * Jackson binding for the ad server's response: unknown fields are skipped when reading, and null
 * fields are left out when writing.
 */
package com.mirino.launcher.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Root of the ad server's creatives payload: the "creatives" list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CPMStarModel {

    /**
     * Stays null when the payload has no creatives key.
     */
    @JsonProperty("creatives")
    private List<Creative> creatives = null;

    @JsonProperty("creatives")
    public List<Creative> getCreatives() {
        return this.creatives;
    }

    @JsonProperty("creatives")
    public void setCreatives(List<Creative> list) {
        this.creatives = list;
    }
}
