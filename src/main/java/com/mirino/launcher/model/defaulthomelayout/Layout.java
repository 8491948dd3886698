/*
 * Jackson binding for the layout object: its items array maps to a list of Item. The list is null,
 * not empty, when the key is absent, and is then omitted on write.
 */
package com.mirino.launcher.model.defaulthomelayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Layout {

    @JsonProperty("items")
    private List<Item> items = null;

    @JsonProperty("items")
    public List<Item> getItems() {
        return this.items;
    }

    @JsonProperty("items")
    public void setItems(List<Item> list) {
        this.items = list;
    }
}
