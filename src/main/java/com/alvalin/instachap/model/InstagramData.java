/*
 * Gson model of one Instagram media entry: its type, its images object, and a carousel_media list
 * holding entries of this same class, so nested entries decode recursively.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class InstagramData {

    @SerializedName(value="carousel_media")
    private List<InstagramData> carouselMedia;

    @SerializedName(value="type")
    private String type;

    @SerializedName(value="images")
    private InstagramImage instagramImage;

    public final List<InstagramData> getCarouselMedia(){
        return carouselMedia;
    }

    public final String getType(){
        return type;
    }

    public final InstagramImage getInstagramImage(){
        return instagramImage;
    }
}
