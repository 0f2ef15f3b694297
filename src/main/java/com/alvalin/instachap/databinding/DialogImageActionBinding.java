/*
 * Binds a small dialog layout with two buttons, crop and delete, under a LinearLayout root. The
 * one-argument inflate delegates with a null parent and false. The three-argument form inflates
 * against the parent, adds the root by addView only when asked, and casts it to LinearLayout
 * before the constructor finds both buttons.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvalin.instachap.R;

/** View binding of layout dialog_image_action (crop or delete one slot of a table-form product). */
public final class DialogImageActionBinding {
    private final LinearLayout rootView;
    public final Button cropButton;
    public final Button deleteButton;

    private DialogImageActionBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.cropButton = rootView.findViewById(R.id.cropButton);
        this.deleteButton = rootView.findViewById(R.id.deleteButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogImageActionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing attachToParent true with a null parent throws NullPointerException at addView.
     */
    public static DialogImageActionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_image_action, parent, false);
        if (attachToParent) parent.addView(root);
        return new DialogImageActionBinding((LinearLayout) root);
    }
}
