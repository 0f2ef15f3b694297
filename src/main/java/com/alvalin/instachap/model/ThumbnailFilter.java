/*
 * Pairs a preview bitmap and a name with a photo filter for one filter thumbnail. image and name
 * start null, and filter starts as a new Filter.
 */
package com.alvalin.instachap.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

import kotlin.jvm.internal.Intrinsics;

final public class ThumbnailFilter {
    private Bitmap image = null;
    private String name = null;
    private Filter filter = new Filter();

    public final Filter getFilter() {
        return this.filter;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Throws on null, so getFilter never returns null.
     */
    public final void setFilter(Filter filter) {
        Intrinsics.checkNotNullParameter(filter, "<set-?>");
        this.filter = filter;
    }

    public final void setImage(Bitmap image) {
        this.image = image;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
