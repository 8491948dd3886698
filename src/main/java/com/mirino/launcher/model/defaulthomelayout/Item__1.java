/*
 * Holds one entry of a default home layout read from JSON, binding the keys app_package and type
 * to two string fields through Jackson property annotations on both the fields and their
 * accessors.
 */
package com.mirino.launcher.model.defaulthomelayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys other than these two are skipped instead of failing the read, and a null field is left out
 * when the object is written back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Item__1 {

    @JsonProperty("app_package")
    private String appPackage;
    /**
     * The type is kept as a raw string; nothing here checks it against a fixed set of values.
     */
    @JsonProperty("type")
    private String type;

    /**
     * 
     * @return
     *     The appPackage
     */
    @JsonProperty("app_package")
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * 
     * @param appPackage
     *     The app_package
     */
    @JsonProperty("app_package")
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("type")
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     The type
     */
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

}
