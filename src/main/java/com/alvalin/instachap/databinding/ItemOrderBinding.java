/*
 * Binds one order history row: reference code, date, cart items, price details, order state, a
 * post website link text, post reference code and a message. Only the three-argument inflate
 * creates it. That inflate works against the parent so the row gets LayoutParams of the parent's
 * type, and it adds the row to the parent only when attachToParent is true. The constructor
 * resolves all eight TextViews once.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalin.instachap.R;

/** View binding of layout/item_order.xml (a row of the order history). */
public final class ItemOrderBinding {
    private final View rootView;
    public final TextView orderRefCodeTextView;
    public final TextView dateTextView;
    public final TextView cartItemsTextView;
    public final TextView priceDetailsTextView;
    public final TextView orderStateTextView;
    public final TextView goToPostWebSiteTextView;
    public final TextView postRefCodeTextView;
    public final TextView messageTextView;

    private ItemOrderBinding(View rootView) {
        this.rootView = rootView;
        this.orderRefCodeTextView = rootView.findViewById(R.id.orderRefCodeTextView);
        this.dateTextView = rootView.findViewById(R.id.dateTextView);
        this.cartItemsTextView = rootView.findViewById(R.id.cartItemsTextView);
        this.priceDetailsTextView = rootView.findViewById(R.id.priceDetailsTextView);
        this.orderStateTextView = rootView.findViewById(R.id.orderStateTextView);
        this.goToPostWebSiteTextView = rootView.findViewById(R.id.goToPostWebSiteTextView);
        this.postRefCodeTextView = rootView.findViewById(R.id.postRefCodeTextView);
        this.messageTextView = rootView.findViewById(R.id.messageTextView);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * A null parent with attachToParent true throws NullPointerException; RecyclerView adapters
     * must pass false.
     */
    public static ItemOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_order, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemOrderBinding(root);
    }
}
