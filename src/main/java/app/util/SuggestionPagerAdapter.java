/*
 * Pager adapter that builds one page per suggested product. instantiateItem inflates a page, loads
 * its photo with a placeholder, fills in the name, text and price, and makes the page open the
 * product screen when tapped. destroyItem removes that same view, and isViewFromObject matches
 * pages by it. The suggestions list is only read, so its size and order must stay stable while the
 * pager shows it, and no page state is saved or restored.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.alvalin.instachap.controller.product.ProductActivity;
import com.bumptech.glide.request.RequestOptions;
import com.alvalin.instachap.model.Product;
import com.alvalin.instachap.model.SuggestionProduct;

import java.util.List;

import res.AppDrawables;
import res.LayoutIds;
import res.ViewIds;

public final class SuggestionPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List suggestions;
    private final LayoutInflater inflater;

    public SuggestionPagerAdapter(Context context, List suggests) {
        this.context = context;
        this.suggestions = suggests;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Passes the product's code to ProductActivity under the sub_category_product_id extra; the
     * clicked view is not used.
     */
    private static final void openProduct(SuggestionPagerAdapter adapter, SuggestionProduct suggestionProduct, View view) {
        Intent intent = new Intent(adapter.context, ProductActivity.class);
        Product product = suggestionProduct.getProduct();
        intent.putExtra("sub_category_product_id", product.getCode());
        adapter.context.startActivity(intent);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.inflater.inflate(LayoutIds.item_suggestion, container, false);
        SuggestionProduct suggestionProduct = (SuggestionProduct)this.suggestions.get(position);
        Glide.with(this.context).load(suggestionProduct.getPhoto()).apply(new RequestOptions().placeholder(AppDrawables.suggestion_image_default)).into((ImageView)view.findViewById(ViewIds.suggestion_image));
        TextView nameView = (TextView)view.findViewById(ViewIds.suggestion_name);
        Product product = suggestionProduct.getProduct();
        String name;
        // A missing product or name shows an empty name instead of failing.
        if (product == null || (name = product.getName()) == null) {
            name = "";
        }

        nameView.setText(name);
        ((TextView)view.findViewById(ViewIds.suggestion_content)).setText(suggestionProduct.getContent());
        product = suggestionProduct.getProduct();
        // Without a product there is no price to show and no product page to open.
        if (product == null) {
            container.addView(view, 0);
            return view;
        }
        long price = product.getDiscountedPrice();
        // The price and the currency title are joined with no separator.
        String priceText = price + AppPreferences.INSTANCE.getCurrencyTitle();
        SpannableStringBuilder builder = new SpannableStringBuilder(priceText);
        Product priceProduct = suggestionProduct.getProduct();
        Long originalPrice = priceProduct.getPrice();
        // Without an original price there is nothing to strike through.
        boolean isSamePrice = originalPrice == null;
        if (originalPrice != null) {
            priceProduct = suggestionProduct.getProduct();
            // getDiscountedPrice returns a primitive long here, so the Long is unboxed and
            // compared by value, not by reference.
            if (priceProduct.getDiscountedPrice() == originalPrice) {
                isSamePrice = true;
            }
        }

        // Show the original price struck through when it differs from the discounted one
        if (!isSamePrice) {
            priceProduct = suggestionProduct.getProduct();
            // For a discounted price of 900 and a price of 1000, the text becomes 900 and the
            // title, a space, then 1000 and the title, with only that last part struck.
            String oldPriceText = priceProduct.getPrice() + AppPreferences.INSTANCE.getCurrencyTitle();
            builder.append(" ");
            StrikethroughSpan strikeSpan = new StrikethroughSpan();
            builder.append(oldPriceText);
            // The span starts after the separating space, so only the old price is struck. It is
            // exclusive at both ends, so text added at either edge later is not struck.
            builder.setSpan(strikeSpan, builder.length() - oldPriceText.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ((TextView)view.findViewById(ViewIds.suggestion_price)).setText(builder);
        view.setOnClickListener((v) -> {
            openProduct(SuggestionPagerAdapter.this, suggestionProduct, v);
        });
        // The view itself is returned as the page key, which isViewFromObject and destroyItem rely
        // on.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state across saves, matching the empty
        // restoreState.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // View does not override equals, so a page matches only the exact view returned by
        // instantiateItem.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return this.suggestions.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
