/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class ContrastSubFilter, in
 * plain Java (the library's native code cannot be loaded here). Only the constructor the app calls.
 * The contrast is a factor on each channel's distance from mid-grey (128): 1.0 leaves the image
 * unchanged (EditorActivity's slider starts there, range 0..2.0), above 1 spreads the tones
 * (FilterPresets uses 2.5), below 1 flattens them towards grey (0 is flat grey).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        if (contrast == 1.0f) return inputImage;
        return PixelPass.run(inputImage, (r, g, b, out) -> {
            out[0] = (r - 128) * contrast + 128;
            out[1] = (g - 128) * contrast + 128;
            out[2] = (b - 128) * contrast + 128;
        });
    }
}
