package com.alvalin.instachap.controller;

import base.BaseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.instachap.controller.main.MainActivity;

import app.util.AppPreferences;
import app.util.AppUtils;

import res.AppDrawables;
import res.AppStrings;
import res.LayoutIds;
import res.ViewIds;

public final class AfterPayActivity extends BaseActivity
{
    /**
     * Opens MainActivity with "restart" set and clears activities above it, then finishes this one
     * so it is not left on the stack.
     */
    private final void returnToMain()
    {
        // 0x4000000 is FLAG_ACTIVITY_CLEAR_TOP
        startActivity((new Intent(getApplicationContext(), MainActivity.class)).putExtra("restart", true).addFlags(0x4000000));
        finish();
    }

    private static final void onBackImageClicked(AfterPayActivity afterpayactivity, View view)
    {
        afterpayactivity.returnToMain();
    }

    private static final void onHomeButtonClicked(AfterPayActivity afterpayactivity, View view)
    {
        afterpayactivity.returnToMain();
    }

    /**
     * The support link opens the rate-app flow.
     */
    private static final void onSupportClicked(View view)
    {
        AppUtils.INSTANCE.openRateApp();
    }

    /**
     * Back always leads to the main screen rather than the screen that launched the payment.
     */
    @Override
    public void onBackPressed()
    {
        returnToMain();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutIds.activityAfterPay);
        ((TextView)findViewById(ViewIds.titleText)).setText(AppStrings.paymentResultTitle);
        final AfterPayActivity activity = this;
        ((ImageView)findViewById(ViewIds.backButton)).setOnClickListener(view -> onBackImageClicked(activity, view));
        ((Button)findViewById(ViewIds.returnButton)).setOnClickListener(view -> onHomeButtonClicked(activity, view));
        ((TextView)findViewById(ViewIds.supportLink)).setOnClickListener(view -> onSupportClicked(view));
        try
        {
            Uri uri = getIntent().getData();
            // Without a data URI the flag stays false, so the status and reference views keep
            // their layout defaults and the cart is kept.
            boolean flag = false;
            if (uri != null)
            {
                // A missing "success" parameter counts as a failed payment. A missing refId is
                // still formatted into the text.
                flag = uri.getBooleanQueryParameter("success", false);
                ((ImageView)findViewById(ViewIds.statusImage)).setImageResource(flag ? AppDrawables.paymentSuccess : AppDrawables.paymentFailed);
                String refId = uri.getQueryParameter("refId");
                ((TextView)findViewById(ViewIds.refIdText)).setText(getString(AppStrings.refIdFormat, new Object[] {
                    refId
                }));
            }
            // Only a successful payment clears the stored cart code.
            if (flag)
            {
                AppPreferences.INSTANCE.setCartCode("");
            }
        }
        catch (Exception exception)
        {
            // Unreadable payment callback data is ignored
        }
    }
}
