/*
 * Binds the web view screen: a WebView and a ProgressBar under a FrameLayout root. Only inflate
 * creates it. inflate casts the inflated root to FrameLayout, so a different root type in
 * activity_web_view throws ClassCastException, and the constructor then finds both children once.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alvalin.instachap.R;

/** View binding of activity_web_view.xml (what AGP would generate). */
public final class ActivityWebViewBinding {
    private final FrameLayout rootView;
    public final WebView webView;
    public final ProgressBar progressBar;

    private ActivityWebViewBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.webView = rootView.findViewById(R.id.webView);
        this.progressBar = rootView.findViewById(R.id.progressBar);
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        return new ActivityWebViewBinding((FrameLayout) inflater.inflate(R.layout.activity_web_view, null, false));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
