/*
 * Gson target holding a single image url, read-only with no setter.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class ImageData {

    @SerializedName("url")
    private String url;

    public final String getUrl() {
        return this.url;
    }
}
