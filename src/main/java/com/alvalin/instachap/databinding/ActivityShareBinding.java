/*
 * Binds the share screen: an image, an intro text and a share button under a toolbar. Unlike the
 * other screens, its toolbar binding is a nested class built directly with new from the view with
 * id toolbar, and that class then finds the back button and title inside the view. inflate builds
 * the tree with no parent, and the constructor fills every field once.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.instachap.R;

/** View binding of layout/activity_share.xml; {@code toolbar} is the included layout/toolbar_share.xml. */
public final class ActivityShareBinding {
    private final View rootView;
    public final ToolbarShareBinding toolbar;
    public final ImageView shareImage;
    public final TextView introText;
    public final Button shareButton;

    private ActivityShareBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = new ToolbarShareBinding(rootView.findViewById(R.id.toolbar));
        this.shareImage = rootView.findViewById(R.id.shareImage);
        this.introText = rootView.findViewById(R.id.introText);
        this.shareButton = rootView.findViewById(R.id.shareButton);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityShareBinding inflate(LayoutInflater inflater) {
        return new ActivityShareBinding(inflater.inflate(R.layout.activity_share, null, false));
    }

    /** View binding of layout/toolbar_share.xml. */
    public static final class ToolbarShareBinding {
        private final View rootView;
        public final ImageView backButton;
        public final TextView toolbarTitle;

        /**
         * Package-private, so only code in this package, such as the outer constructor, creates
         * it. A null root throws NullPointerException on the first lookup.
         */
        ToolbarShareBinding(View rootView) {
            this.rootView = rootView;
            this.backButton = rootView.findViewById(R.id.backButton);
            this.toolbarTitle = rootView.findViewById(R.id.toolbarTitle);
        }

        public View getRoot() {
            return rootView;
        }
    }
}
