/*
 * Binds one row of the cart list, rooted in a CardView. The row holds the product name, image and
 * quantity, the unit price and discount, the crop prices, a description, a counter with increase
 * and decrease buttons, and the row total. Only the three-argument inflate creates it, so the row
 * can be inflated against the list that will hold it. The constructor resolves each view once, so
 * later updates of the row need no further lookups.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvalin.instachap.R;

/** View binding of layout/cart_item.xml (a CardView row of the cart list). */
public final class CartItemBinding {
    private final CardView rootView;
    public final TextView fastTypeNameTextView;
    public final LinearLayout productDetailsLayout;
    public final ImageView productImageView;
    public final TextView productNameTextView;
    public final TextView quantityTextView;
    public final TextView itemPriceTextView;
    public final TextView discountTextView;
    public final LinearLayout cropPriceLayout;
    public final TextView totalCropPriceTextView;
    public final TextView totalCropPriceWithDiscountTextView;
    public final TextView descriptionTextView;
    public final Button increaseButton;
    public final TextView itemCountTextView;
    public final Button decreaseButton;
    public final TextView totalPriceTextView;

    private CartItemBinding(CardView rootView) {
        this.rootView = rootView;
        this.fastTypeNameTextView = rootView.findViewById(R.id.fastTypeNameTextView);
        this.productDetailsLayout = rootView.findViewById(R.id.productDetailsLayout);
        this.productImageView = rootView.findViewById(R.id.productImageView);
        this.productNameTextView = rootView.findViewById(R.id.productNameTextView);
        this.quantityTextView = rootView.findViewById(R.id.quantityTextView);
        this.itemPriceTextView = rootView.findViewById(R.id.itemPriceTextView);
        this.discountTextView = rootView.findViewById(R.id.discountTextView);
        this.cropPriceLayout = rootView.findViewById(R.id.cropPriceLayout);
        this.totalCropPriceTextView = rootView.findViewById(R.id.totalCropPriceTextView);
        this.totalCropPriceWithDiscountTextView = rootView.findViewById(R.id.totalCropPriceWithDiscountTextView);
        this.descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
        this.increaseButton = rootView.findViewById(R.id.increaseButton);
        this.itemCountTextView = rootView.findViewById(R.id.itemCountTextView);
        this.decreaseButton = rootView.findViewById(R.id.decreaseButton);
        this.totalPriceTextView = rootView.findViewById(R.id.totalPriceTextView);
    }

    public CardView getRoot() {
        return rootView;
    }

    /**
     * Inflates against the parent but never lets the inflater attach, so the root gets
     * LayoutParams of the parent's type. Attaching is done here by addView only when asked, and
     * that needs a non-null parent. A RecyclerView adapter must pass false, since the RecyclerView
     * adds rows itself.
     */
    public static CartItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        CardView root = (CardView) inflater.inflate(R.layout.cart_item, parent, false);
        if (attachToParent) parent.addView(root);
        return new CartItemBinding(root);
    }
}
