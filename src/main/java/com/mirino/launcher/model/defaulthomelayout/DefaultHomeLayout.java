/*
 * Root Jackson binding for the default home layout: the single layout key maps to a Layout, whose
 * items hold the entries. A missing key leaves layout null.
 */
package com.mirino.launcher.model.defaulthomelayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultHomeLayout {

    @JsonProperty("layout")
    private Layout layout;

    @JsonProperty("layout")
    public Layout getLayout() {
        return this.layout;
    }

    @JsonProperty("layout")
    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
