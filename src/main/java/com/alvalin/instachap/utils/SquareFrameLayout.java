package com.alvalin.instachap.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Always as tall as it is wide; the parent's height spec is ignored.
 */
public final class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout( Context context,  AttributeSet attrs) {
        super( context,  attrs);
        // attrs must be non-null, so building this view in code without attributes throws.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    // The width spec is used for both dimensions to keep the layout square.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
