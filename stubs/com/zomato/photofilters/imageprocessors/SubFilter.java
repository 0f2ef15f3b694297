/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), interface
 * imageprocessors.SubFilter: one step of a Filter. The library is not served here and its pixel work
 * is native, so the steps are plain Java on the bitmap's pixels (see the subfilters package).
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    /** Changes the (mutable) bitmap's pixels in place and returns the same bitmap. */
    Bitmap process(Bitmap inputImage);
}
