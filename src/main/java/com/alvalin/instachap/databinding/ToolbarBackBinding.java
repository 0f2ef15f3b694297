/*
 * Wraps an included back-button toolbar whose root view is passed in; it never inflates anything
 * itself. bind is the only way to create it, and the private constructor finds the back button and
 * title inside that root, so a null root throws NullPointerException.
 */
package com.alvalin.instachap.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.instachap.R;

/** View binding of layout/toolbar_back.xml (included as {@code toolbar}). */
public final class ToolbarBackBinding {
    private final View rootView;
    public final ImageView backButton;
    public final TextView titleText;

    private ToolbarBackBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.backButton);
        this.titleText = rootView.findViewById(R.id.titleText);
    }

    public View getRoot() {
        return rootView;
    }

    public static ToolbarBackBinding bind(View rootView) {
        return new ToolbarBackBinding(rootView);
    }
}
