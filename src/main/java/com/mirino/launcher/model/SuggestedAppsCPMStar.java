/*
 * Jackson binding for the cpm_star object: promotion_id, server_url and user_agent map to Strings.
 * The annotations sit only on the fields, but the plain accessors share the fields' names, so they
 * read and write the same snake_case keys. Missing keys leave nulls, which are omitted on write.
 */
package com.mirino.launcher.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SuggestedAppsCPMStar {

    @JsonProperty("promotion_id")
    private String promotionId;
    @JsonProperty("server_url")
    private String serverUrl;
    @JsonProperty("user_agent")
    private String userAgent;

    public String getPromotionId() {
        return this.promotionId;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
