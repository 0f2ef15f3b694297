/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class SaturationSubFilter, in
 * plain Java (the library's native code cannot be loaded here). Only the constructor the app calls.
 * The level is a factor on each pixel's distance from its own grey (luma 0.299 R + 0.587 G +
 * 0.114 B): 1.0 leaves the image unchanged (EditorActivity's slider starts there, range 0..2.0),
 * above 1 makes colours stronger, 0 makes the pixel grey. FilterPresets passes negative levels
 * (-10, -100, -150) to remove the colour ("the tint covers a grey image"): levels below 0 give grey,
 * since a negative factor would swap hues to their opposites, which no caller wants.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        if (level == 1.0f) return inputImage;
        final float factor = Math.max(0f, level);
        return PixelPass.run(inputImage, (r, g, b, out) -> {
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            out[0] = grey + (r - grey) * factor;
            out[1] = grey + (g - grey) * factor;
            out[2] = grey + (b - grey) * factor;
        });
    }
}
