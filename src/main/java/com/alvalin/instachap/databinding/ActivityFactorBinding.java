/*
 * Binds the invoice screen: a back toolbar, the invoice RecyclerView and the pay button. inflate
 * builds the tree without a parent, and the private constructor resolves each view once. The
 * toolbar is bound through ToolbarBackBinding.bind on the view with id toolbar, which must be
 * present.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.R;

/** View binding of layout/activity_factor.xml; {@code toolbar} is the included layout/toolbar_back.xml. */
public final class ActivityFactorBinding {
    private final View rootView;
    public final ToolbarBackBinding toolbar;
    public final RecyclerView factorList;
    public final Button payButton;

    private ActivityFactorBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = ToolbarBackBinding.bind(rootView.findViewById(R.id.toolbar));
        this.factorList = rootView.findViewById(R.id.factorList);
        this.payButton = rootView.findViewById(R.id.payButton);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityFactorBinding inflate(LayoutInflater inflater) {
        return new ActivityFactorBinding(inflater.inflate(R.layout.activity_factor, null, false));
    }
}
