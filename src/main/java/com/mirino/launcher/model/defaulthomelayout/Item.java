/*
 * Jackson binding for one entry in a Layout's items list: an app_package, a type and an optional
 * nested items list of ChildItem. items is null, not empty, when its key is absent, so it must be
 * null-checked before iterating. Null members are left out on write, and unknown keys are skipped.
 */
package com.mirino.launcher.model.defaulthomelayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Item {

    @JsonProperty("app_package")
    private String appPackage;
    @JsonProperty("items")
    private List<ChildItem> items = null;
    @JsonProperty("type")
    private String type;

    @JsonProperty("app_package")
    public String getAppPackage() {
        return this.appPackage;
    }

    @JsonProperty("items")
    public List<ChildItem> getItems() {
        return this.items;
    }

    @JsonProperty("type")
    public String getType() {
        return this.type;
    }

    @JsonProperty("app_package")
    public void setAppPackage(String str) {
        this.appPackage = str;
    }

    @JsonProperty("items")
    public void setItems(List<ChildItem> list) {
        this.items = list;
    }

    @JsonProperty("type")
    public void setType(String str) {
        this.type = str;
    }
}
