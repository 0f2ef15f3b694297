/*
 * Success callback of the checkout request that fills the invoice screen from a Factor. It loads
 * the rows from FactorActivity into the list, labels the pay button, and sets its click to open
 * the payment link. It extends Kotlin's Lambda so it can be passed where a Function1 is expected.
 */
package com.alvalin.instachap.controller.factor;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alvalin.instachap.R;
import com.alvalin.instachap.databinding.ActivityFactorBinding;
import com.alvalin.instachap.model.Factor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.util.AppUtils;
import app.util.ViewUtils;

import factorlist.FactorAdapter;

final class FactorBinder extends Lambda implements Function1 {

    final FactorActivity activity;
    final ActivityFactorBinding binding;

    FactorBinder(ActivityFactorBinding binding, FactorActivity activity) {
        // Declares an arity of 1 to the Lambda base class, matching Function1.
        super(1);
        this.binding = binding;
        this.activity = activity;
    }

    /**
     * Logs a "payment" event on each click; a null, empty or whitespace-only link shows a toast
     * and closes the screen instead of opening a URL.
     */
    private static final void onPayClick (FactorActivity activity, Factor factor, View view) {
        AppUtils.INSTANCE.logAnalyticsEvent(activity, "payment");

        if (factor.getPaymentLink() != null &&
                !TextUtils.isEmpty(factor.getPaymentLink().trim()))
            ViewUtils.openUrl(activity, factor.getPaymentLink());
        else {
            AppUtils.INSTANCE.showToast(R.string.payment_link_missing);
            activity.finish();
        }
    }

    public final void bindFactor (Factor factor) {
        binding.factorList.setAdapter(new FactorAdapter(FactorActivity.getFactorRows(activity, factor)));

        Button button = binding.payButton;
        // A final payment of 0 shows the confirm label instead of pay, yet the click still goes
        // through onPayClick.
        button.setText(activity.getString(factor.getFinalPayment() == 0L ? R.string.confirm :
                R.string.pay));

        button.setOnClickListener(view -> onPayClick(activity, factor, view));
    }

    @Override
    public Object invoke(Object p1) {
        // Any argument that is not a Factor throws ClassCastException here.
        bindFactor((Factor) p1);
        return Unit.INSTANCE;
    }
}
