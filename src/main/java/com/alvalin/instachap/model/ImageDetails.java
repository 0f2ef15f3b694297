/*
 * Reports the pixel width and height of an image file, reading them lazily the first time either
 * is asked for.
 */
package com.alvalin.instachap.model;

import android.graphics.BitmapFactory;

public final class ImageDetails {
    private int height;
    private final String path;
    private int width;

    public ImageDetails(String path) {
        this.path = path;
        // -1 marks a dimension not yet read; width() and height() call init whenever their value
        // is still -1.
        this.width = -1;
        this.height = -1;
    }

    // Reads only the image bounds, without decoding the pixels.
    private final void init() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If the file cannot be decoded, outWidth and outHeight come back as -1, so both fields
        // stay -1 and every later call retries the read.
        BitmapFactory.decodeFile(this.path, options);
        this.width = options.outWidth;
        this.height = options.outHeight;
    }

    public final int height() {
        if (this.height == -1) {
            init();
        }
        return this.height;
    }

    public final int width() {
        if (this.width == -1) {
            init();
        }
        return this.width;
    }
}
