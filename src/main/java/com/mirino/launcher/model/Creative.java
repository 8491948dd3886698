/*
 * Jackson binding for one entry of the creatives list. The fields are private with getters only,
 * and Jackson fills them through their @JsonProperty annotations. The nested Creativemacros class
 * binds the title and the image URLs, which are keyed by pixel size. Unknown keys are ignored at
 * both levels.
 */
package com.mirino.launcher.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One creative: its impression URL ("pxCr"), its click URL and its "creativemacros" (title and
 * image URLs in several sizes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Creative {

    /**
     * Each of these fields stays null when its key is missing, and NON_NULL drops it if the object
     * is written out again.
     */
    @JsonProperty("pxCr")
    private String pxCr;
    @JsonProperty("click")
    private String click;
    @JsonProperty("creativemacros")
    private Creativemacros creativemacros;

    @JsonProperty("pxCr")
    public String getPxCr() {
        return this.pxCr;
    }

    @JsonProperty("click")
    public String getClick() {
        return this.click;
    }

    @JsonProperty("creativemacros")
    public Creativemacros getCreativemacros() {
        return this.creativemacros;
    }

    /**
     * Each getter returns the URL for exactly its own size with no fallback to another size, so
     * asking for a size the server left out gives null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Creativemacros {

        @JsonProperty("title")
        private String title;
        @JsonProperty("image50x50")
        private String image50x50;
        @JsonProperty("image90x90")
        private String image90x90;
        @JsonProperty("image140x140")
        private String image140x140;
        @JsonProperty("image200x200")
        private String image200x200;
        @JsonProperty("image627x627")
        private String image627x627;

        @JsonProperty("title")
        public String getTitle() {
            return this.title;
        }

        @JsonProperty("image50x50")
        public String getImage50x50() {
            return this.image50x50;
        }

        @JsonProperty("image90x90")
        public String getImage90x90() {
            return this.image90x90;
        }

        @JsonProperty("image140x140")
        public String getImage140x140() {
            return this.image140x140;
        }

        @JsonProperty("image200x200")
        public String getImage200x200() {
            return this.image200x200;
        }

        @JsonProperty("image627x627")
        public String getImage627x627() {
            return this.image627x627;
        }
    }
}
