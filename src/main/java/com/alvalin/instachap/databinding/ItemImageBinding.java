/*
 * Binds one upload tile: an image, a progress bar and a warning icon stacked in a FrameLayout. The
 * one-argument inflate passes a null parent and false to the three-argument form. That form
 * inflates against the parent so the root gets matching LayoutParams, adds it only when asked, and
 * casts it to FrameLayout.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvalin.instachap.R;

/** View binding of layout item_image (one tile of the upload grid). */
public final class ItemImageBinding {
    private final FrameLayout rootView;
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final ImageView warningView;

    private ItemImageBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.imageView = rootView.findViewById(R.id.imageView);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.warningView = rootView.findViewById(R.id.warningView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing true needs a non-null parent; a RecyclerView caller passes false and lets the list
     * attach the tile.
     */
    public static ItemImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_image, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemImageBinding((FrameLayout) root);
    }
}
