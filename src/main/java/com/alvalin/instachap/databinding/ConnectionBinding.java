/*
 * Wraps the connection-error layout and serves two paths through bind: inflate feeds it a freshly
 * inflated tree, and screens that include the layout pass the include's root. The cast in bind
 * requires a LinearLayout root. connectionErrorView is the same object as getRoot's result, so
 * hiding either hides the whole layout.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvalin.instachap.R;

/** View binding of layout/connection.xml: the connection-error view (root) with its retry button. */
public final class ConnectionBinding {
    private final LinearLayout rootView;
    public final LinearLayout connectionErrorView;
    public final Button btnRetry;

    private ConnectionBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.connectionErrorView = rootView;
        this.btnRetry = rootView.findViewById(R.id.btnRetry);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ConnectionBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.connection, null, false));
    }

    public static ConnectionBinding bind(View rootView) {
        return new ConnectionBinding((LinearLayout) rootView);
    }
}
