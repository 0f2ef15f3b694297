/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class imageprocessors.Filter.
 * The library is not served here and does its pixel work in a native library (NativeImageProcessor)
 * that cannot be loaded here; this stand-in does the same work in plain Java (getPixels/setPixels)
 * and needs no native code. Only the members the app calls: new Filter(), addSubFilter,
 * processFilter. As in the library, processFilter changes its input bitmap in place (it must be
 * mutable) and returns it: callers that want to keep the original pass a copy.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter() {
    }

    /** Appends a step; steps run in the order they were added. */
    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Runs every step on the bitmap, in place; a filter without steps leaves it unchanged. */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap outputImage = inputImage;
        if (outputImage != null) {
            for (SubFilter subFilter : subFilters) {
                outputImage = subFilter.process(outputImage);
            }
        }
        return outputImage;
    }
}
