/*
 * Fetches the invoice for a checkout from the server and shows it as a list of rows with a pay
 * button. onCreate reads a Checkout from the "checkout_extras" JSON string and passes it to
 * startCheckout, with a FactorBinder as the success callback. startCheckout sends the request
 * through CartManager only when the network is available. A response that parses to a Factor with
 * a payment link is handed to the binder; without a link the screen shows a toast and closes. The
 * binder then calls back through getFactorRows into buildFactorRows to turn the Factor into
 * display rows.
 */
package com.alvalin.instachap.controller.factor;

import base.BaseActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.google.gson.Gson;

import com.alvalin.instachap.R;
import com.alvalin.instachap.databinding.ActivityFactorBinding;
import com.alvalin.instachap.model.AdditionalOrderService;
import com.alvalin.instachap.model.Checkout;
import com.alvalin.instachap.model.Factor;
import com.alvalin.instachap.model.FactorDomain;
import com.alvalin.instachap.model.FactorItem;
import com.alvalin.instachap.model.FactorType;
import com.alvalin.instachap.model.api.manager.CartManager;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class FactorActivity extends BaseActivity {

    /**
     * Static accessor so FactorBinder, in the same package, can reach the private buildFactorRows.
     */
    public static final List getFactorRows(FactorActivity activity, Factor factor) {
        return activity.buildFactorRows(factor);
    }

    private final void startCheckout (Checkout checkout, final Function1 callback) {

        // Without a network the activity just closes and no request is sent.
        if (AppUtils.INSTANCE.isNetworkAvailable(this)) {
            CartManager.INSTANCE.checkout(this, checkout, new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke((String) p1);
                    return Unit.INSTANCE;
                }

                public final void invoke (String it) {
                    Factor factor = new Gson().fromJson(it, Factor.class);

                    // A null payment link counts as a failed checkout; only a Factor with a link
                    // reaches the callback.
                    if (factor.getPaymentLink() == null) {
                        AppUtils.INSTANCE.showToast(R.string.checkout_failed);
                        finish();
                    } else
                        callback.invoke(factor);
                }
            }, new Function1() {
                @Override
                public Object invoke(Object p1) {
                    invoke ((String) p1);

                    return Unit.INSTANCE;
                }

                // Only the "501" error string opens the error screen; any other error leaves this
                // screen open with an empty list.
                public final void invoke (String it) {
                    // The server answers with code 501 in this case
                    if (Intrinsics.areEqual(it, "501"))
                        AppUtils.INSTANCE.openErrorScreen(FactorActivity.this);
                }
            });
        }
        else
            finish();
    }

    private static final void onBackButtonClick (FactorActivity activity, View view) {
        activity.onBackPressed();
    }
    
    /**
     * Rows come in a fixed order: header, items, optional service, optional credit, total,
     * optional discounted total, tax, shipping, then amount to pay.
     */
    private final List buildFactorRows (Factor factor) {

        List<FactorDomain> items = new ArrayList<>();

        items.add(new FactorDomain(ViewUtils.colorize(getString(R.string.title),
                AppUtils.INSTANCE.getColor(R.color.factor_header)),
                ViewUtils.colorize(getString(R.string.price) + " ( " +
                        AppPreferences.INSTANCE.getCurrencyTitle() + " )",
                        AppUtils.INSTANCE.getColor(R.color.factor_header)), FactorType.Title));

        if (factor.getFactorItems() != null) {

            // The counter is incremented before use, so items are numbered from 1; with two items
            // the labels are "1" and "2", each followed by the suffix string, " - " and the
            // product name.
            int i = 0;

            for (FactorItem factorItem : factor.getFactorItems()) {
                i ++;

                items.add(new FactorDomain(i + getString(R.string.item_number_suffix) + " - " +
                        factorItem.getProductName(),
                        ViewUtils.formatPrice(factorItem.getPrice(),
                                factorItem.getDiscountedPrice()), FactorType.Item));
            }
        }

        if (factor.getAdditionalOrderService() != null) {
            AdditionalOrderService additionalOrderService = factor.getAdditionalOrderService();

            items.add(new FactorDomain(additionalOrderService.getTitle() == null ? "" :
                    additionalOrderService.getTitle(),
                    ViewUtils.formatPrice(additionalOrderService.getPrice(),
                            additionalOrderService.getDiscountedPrice()), FactorType.Service));
        }

        // The credit row is shown only for a non-zero credit.
        if (factor.getCredit() != 0) {

            items.add(new FactorDomain(getString(R.string.your_credit),
                    ViewUtils.formatPrice(factor.getCredit(), null),
                    FactorType.Service));
        }

        items.add(new FactorDomain(getString(R.string.total),
                ViewUtils.formatPrice(factor.getTotalCost(), null),
                FactorType.Service));

        // The discounted total appears only when it differs from the plain total, and is coloured
        // with the discount colour.
        if (factor.getTotalCost() != factor.getTotalCostWithDiscount()) {

            items.add(new FactorDomain(ViewUtils.colorize(getString(R.string.total_with_discount),
                    AppUtils.INSTANCE.getColor(R.color.discount)),
                    ViewUtils.colorize(ViewUtils.formatPrice(factor.getTotalCostWithDiscount(), null).toString(),
                            AppUtils.INSTANCE.getColor(R.color.discount)), FactorType.Service));
        }

        items.add(new FactorDomain(getString(R.string.additional_tax),
                ViewUtils.formatPrice((long) factor.getAdditionalTax(), null),
                FactorType.Service));

        // A shipping cost of -1 means it is paid later
        if (factor.getShippingCost() != (-1)) {
            items.add(new FactorDomain(getString(R.string.post_price),
                    ViewUtils.formatPrice(factor.getShippingCost(),
                            factor.getShippingCostWithDiscount()),
                    FactorType.Service));
        }
        else if (factor.getShippingCost() == (-1)) {
            // For a shipping cost of -1 the pay-later text replaces a price.
            items.add(new FactorDomain (getString(R.string.post_price), getString(R.string.pay_later), FactorType.Service));
        }

        // The amount-to-pay row is the only one drawn with the bold font and the total colour,
        // through createStyledText.
        items.add(new FactorDomain(createStyledText(getString(R.string.total_to_pay), this),
                createStyledText(ViewUtils.formatPrice(factor.getFinalPayment(), null).toString(), this), FactorType.Service));

        return items;
    }

    /**
     * Colours the text with the factor_total colour and applies a bold font read from the app's
     * assets; the typeface is loaded from assets on each call.
     */
    private final SpannableString createStyledText (String source, Context context) {
        return ViewUtils.setTypeface(ViewUtils.colorize(source,
                AppUtils.INSTANCE.getColor(R.color.factor_total)),
                Typeface.createFromAsset(context.getAssets(),
                        "fonts/IRANSansMobile(FaNum)_Bold.ttf"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityFactorBinding binding = ActivityFactorBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        binding.toolbar.backButton.setOnClickListener(view -> onBackButtonClick(this, view));

        binding.toolbar.titleText.setText(R.string.factor_page_title);

        // Raises the pay button above its siblings so the list is not drawn over it.
        binding.payButton.bringToFront();

        // Only exceptions thrown during this call, such as malformed checkout JSON, close the
        // screen; failures reported later through the callbacks are handled in startCheckout.
        try {

            startCheckout(new Gson().fromJson(getIntent().getExtras() != null ?
                    getIntent().getExtras().getString("checkout_extras") : null,
                    Checkout.class), new FactorBinder(binding, this));
        }
        catch (Exception exception) {
            finish();
        }
    }
}
