/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class BrightnessSubFilter, in
 * plain Java (the library's native code cannot be loaded here). Only the constructor the app calls.
 * Adds the brightness to each of R, G and B (clamped to 0..255): 0 leaves the image unchanged;
 * EditorActivity's slider gives -80..80, FilterPresets uses -10, 1 and 30.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        if (brightness == 0) return inputImage;
        return PixelPass.run(inputImage, (r, g, b, out) -> {
            out[0] = r + brightness;
            out[1] = g + brightness;
            out[2] = b + brightness;
        });
    }
}
