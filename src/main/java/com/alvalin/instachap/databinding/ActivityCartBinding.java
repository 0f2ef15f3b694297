/*
 * Binds the cart screen: the list of cart rows, a pager with a circle indicator under a header,
 * and a bottom bar with the total and the confirm button. inflate inflates the layout, casts its
 * root to LinearLayout and hands it to the private constructor, which looks up each view once. The
 * connection field wraps the included error view through ConnectionBinding.bind.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvalin.instachap.R;

import me.relex.circleindicator.CircleIndicator;

/** View binding of layout/activity_cart.xml; {@code connection} is the included layout/connection.xml. */
public final class ActivityCartBinding {
    private final LinearLayout rootView;
    public final ImageView backIcon;
    public final TextView backButton;
    public final ConnectionBinding connection;
    public final RecyclerView cartRecyclerView;
    public final LinearLayout suggestLayout;
    public final TextView headerTextView;
    public final ViewPager pager;
    public final CircleIndicator indicator;
    public final LinearLayout bottomLayout;
    public final TextView totalPriceText;
    public final Button confirmButton;

    private ActivityCartBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.backIcon = rootView.findViewById(R.id.backIcon);
        this.backButton = rootView.findViewById(R.id.backButton);
        // The include's root carries the id connection and must be a LinearLayout, because
        // ConnectionBinding.bind casts it; any other type throws ClassCastException here.
        this.connection = ConnectionBinding.bind(rootView.findViewById(R.id.connection));
        this.cartRecyclerView = rootView.findViewById(R.id.cartRecyclerView);
        this.suggestLayout = rootView.findViewById(R.id.suggestLayout);
        this.headerTextView = rootView.findViewById(R.id.headerTextView);
        this.pager = rootView.findViewById(R.id.pager);
        this.indicator = rootView.findViewById(R.id.indicator);
        this.bottomLayout = rootView.findViewById(R.id.bottomLayout);
        this.totalPriceText = rootView.findViewById(R.id.totalPriceText);
        this.confirmButton = rootView.findViewById(R.id.confirmButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityCartBinding inflate(LayoutInflater inflater) {
        // The cast requires activity_cart's root to be a LinearLayout; any other root type throws
        // ClassCastException at inflate.
        return new ActivityCartBinding((LinearLayout) inflater.inflate(R.layout.activity_cart, null, false));
    }
}
