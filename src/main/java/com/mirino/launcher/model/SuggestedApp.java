/*
 * Jackson binding for one suggested app in a promotion payload. Snake_case keys such as
 * app_package, app_label, app_icon, action and action_value map to String fields through
 * annotations on both the fields and the accessors. Two further values, the CPM-star flag and its
 * impression URL, carry no annotation, so Jackson names them from their accessors. Unknown keys
 * are skipped, and fields left null are omitted when the object is written.
 */
package com.mirino.launcher.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SuggestedApp {

    /**
     * Every String field is null until its key is read or its setter is called.
     */
    @JsonProperty("action")
    private String action;
    @JsonProperty("action_value")
    private String actionValue;
    @JsonProperty("app_icon")
    private String appIcon;
    @JsonProperty("app_label")
    private String appLabel;
    @JsonProperty("app_package")
    private String appPackage;
    /**
     * Unannotated, so Jackson binds it under the accessor-derived name rather than a snake_case
     * key. It stays null, and is omitted on write, until it is set.
     */
    private String cpmStarImpressionUrl;
    @JsonProperty("hash_tags")
    private String hashTags;
    /**
     * This is a primitive, so NON_NULL never drops it: it is written on every serialization, as
     * false unless setCPMStar stored true.
     */
    private boolean isCPMStar = false;
    @JsonProperty("section")
    private String section;
    @JsonProperty("type_id")
    private String typeId;

    @JsonProperty("action")
    public String getAction() {
        return this.action;
    }

    @JsonProperty("action_value")
    public String getActionValue() {
        return this.actionValue;
    }

    @JsonProperty("app_icon")
    public String getAppIcon() {
        return this.appIcon;
    }

    @JsonProperty("app_label")
    public String getAppLabel() {
        return this.appLabel;
    }

    @JsonProperty("app_package")
    public String getAppPackage() {
        return this.appPackage;
    }

    public String getCpmStarImpressionUrl() {
        return this.cpmStarImpressionUrl;
    }

    @JsonProperty("hash_tags")
    public String getHashTags() {
        return this.hashTags;
    }

    @JsonProperty("section")
    public String getSection() {
        return this.section;
    }

    @JsonProperty("type_id")
    public String getTypeId() {
        return this.typeId;
    }

    public boolean isCPMStar() {
        return this.isCPMStar;
    }

    @JsonProperty("action")
    public void setAction(String action) {
        this.action = action;
    }

    @JsonProperty("action_value")
    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    @JsonProperty("app_icon")
    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    @JsonProperty("app_label")
    public void setAppLabel(String appLable) {
        this.appLabel = appLable;
    }

    @JsonProperty("app_package")
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setCPMStar(boolean isCPMStar) {
        this.isCPMStar = isCPMStar;
    }

    public void setCpmStarImpressionUrl(String str) {
        this.cpmStarImpressionUrl = str;
    }

    @JsonProperty("hash_tags")
    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    @JsonProperty("section")
    public void setSection(String section) {
        this.section = section;
    }

    @JsonProperty("type_id")
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
