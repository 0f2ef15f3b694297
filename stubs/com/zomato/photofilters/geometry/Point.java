/*
 * Stand-in for Zomato AndroidPhotoFilters (com.zomato.photofilters), class geometry.Point: a control
 * point (input x, output y, both 0..255) of a tone curve. The library is not served here and its
 * pixel work is native (NativeImageProcessor), so this package is written in plain Java with only
 * the members the app calls (FilterPresets, EditorActivity, ThumbnailFilter, FilterSelectListener).
 */
package com.zomato.photofilters.geometry;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
