/*
 * Jackson binding for one entry of an Item's nested items list, holding an app_package string and
 * a type string. Either field stays null when its key is missing and is then left out on write. It
 * has no list of its own, so nesting stops at this level.
 */
package com.mirino.launcher.model.defaulthomelayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChildItem {

    @JsonProperty("app_package")
    private String appPackage;
    @JsonProperty("type")
    private String type;

    @JsonProperty("app_package")
    public String getAppPackage() {
        return this.appPackage;
    }

    @JsonProperty("type")
    public String getType() {
        return this.type;
    }

    @JsonProperty("app_package")
    public void setAppPackage(String str) {
        this.appPackage = str;
    }

    @JsonProperty("type")
    public void setType(String str) {
        this.type = str;
    }
}
