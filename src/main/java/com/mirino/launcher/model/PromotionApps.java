/*
 * Jackson binding for a promotion payload: cpm_star maps to a SuggestedAppsCPMStar and
 * suggested_apps to a list of SuggestedApp. Unknown keys are skipped, and a missing key leaves its
 * member null, which is then left out on write.
 */
package com.mirino.launcher.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PromotionApps {

    @JsonProperty("cpm_star")
    SuggestedAppsCPMStar cpmStar;
    @JsonProperty("suggested_apps")
    private List<SuggestedApp> suggestedApps = null;

    public SuggestedAppsCPMStar getCpmStar() {
        return this.cpmStar;
    }

    @JsonProperty("suggested_apps")
    public List<SuggestedApp> getSuggestedApps() {
        return this.suggestedApps;
    }

    public void setCpmStar(SuggestedAppsCPMStar cpm_star) {
        this.cpmStar = cpm_star;
    }

    @JsonProperty("suggested_apps")
    public void setSuggestedApps(List<SuggestedApp> list) {
        this.suggestedApps = list;
    }
}
