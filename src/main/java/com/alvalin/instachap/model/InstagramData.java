package com.alvalin.instachap.model;

import d6.c_2;

import java.util.List;

/**
 * Items in carouselMedia are InstagramData themselves, so one entry can nest further entries with
 * their own images.
 */
public final class InstagramData {

    @c_2(value="carousel_media")
    private List<InstagramData> carouselMedia;

    @c_2(value="type")
    private String type;

    @c_2(value="images")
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
