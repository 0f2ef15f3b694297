package com.alvalin.instachap.model;

import d6.c_2;

/**
 * Two renditions of the same picture. There are no setters, so both start null.
 */
public final class InstagramImage {
    @c_2(value="thumbnail")
    private ImageData thumbnail;

    @c_2(value="standard_resolution")
    private ImageData standardResolution;

    public final ImageData getThumbnail(){
        return thumbnail;
    }
    public final ImageData getStandardResolution(){
        return standardResolution;
    }
}
