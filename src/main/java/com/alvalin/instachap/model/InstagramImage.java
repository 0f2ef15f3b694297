/*
 * Gson model pairing the two image variants read from the thumbnail and standard_resolution keys
 * of an images object.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class InstagramImage {
    @SerializedName(value="thumbnail")
    private ImageData thumbnail;

    @SerializedName(value="standard_resolution")
    private ImageData standardResolution;

    public final ImageData getThumbnail(){
        return thumbnail;
    }
    public final ImageData getStandardResolution(){
        return standardResolution;
    }
}
