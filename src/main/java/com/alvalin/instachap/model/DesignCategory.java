/*
 * Describes one design category: an integer id, a title and a thumbnail URL, filled by Gson from
 * the keys in SerializedName. thumbnailUrl is camel-case while Id and Title are capitalized.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class DesignCategory {

    @SerializedName("Id")
    private int id;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("Title")
    private String title;

    public final int getId() {
        return this.id;
    }

    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
