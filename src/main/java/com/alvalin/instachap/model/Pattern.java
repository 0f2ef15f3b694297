package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

/** A background pattern a product offers: the image it sets as the photo's background. */
public class Pattern {
    @SerializedName("Background")
    private String background;

    public String getBackground() {
        return background;
    }
}
