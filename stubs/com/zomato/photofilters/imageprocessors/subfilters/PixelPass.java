/*
 * Part of the stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters): not a library class.
 * The shared pixel loop of the subfilters in plain Java (the library does this in native code that
 * cannot be loaded here): reads the bitmap in bands of rows with getPixels, maps each ARGB pixel and
 * writes it back with setPixels, so a full-size photo never needs a second full-size buffer.
 * Alpha is kept as it is.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

final class PixelPass {
    private static final int BAND_ROWS = 64;

    interface ChannelMap {
        /** Maps r, g, b (0..255) into out[0..2] (any range: clamped afterwards). */
        void map(int r, int g, int b, float[] out);
    }

    static Bitmap run(Bitmap bitmap, ChannelMap mapper) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) return bitmap;
        int rows = Math.min(BAND_ROWS, height);
        int[] pixels = new int[width * rows];
        float[] out = new float[3];
        for (int top = 0; top < height; top += rows) {
            int bandRows = Math.min(rows, height - top);
            bitmap.getPixels(pixels, 0, width, 0, top, width, bandRows);
            int count = width * bandRows;
            for (int i = 0; i < count; i++) {
                int p = pixels[i];
                mapper.map((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, out);
                pixels[i] = (p & 0xff000000) | (clamp(out[0]) << 16) | (clamp(out[1]) << 8) | clamp(out[2]);
            }
            bitmap.setPixels(pixels, 0, width, 0, top, width, bandRows);
        }
        return bitmap;
    }

    static int clamp(float value) {
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private PixelPass() {
    }
}
