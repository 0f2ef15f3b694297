/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class ColorOverlaySubFilter, in
 * plain Java (the library's native code cannot be loaded here). Only the constructor the app calls.
 * Adds depth x (red, green, blue) to each pixel's channels (clamped to 0..255): FilterPresets'
 * muted preset passes depth 1 and (102, 51, 0), which turns its greyed image a warm brown.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final float addRed;
    private final float addGreen;
    private final float addBlue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.addRed = depth * red;
        this.addGreen = depth * green;
        this.addBlue = depth * blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return PixelPass.run(inputImage, (r, g, b, out) -> {
            out[0] = r + addRed;
            out[1] = g + addGreen;
            out[2] = b + addBlue;
        });
    }
}
