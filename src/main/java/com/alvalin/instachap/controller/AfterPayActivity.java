/*
 * Shows the outcome of a payment when the app is opened with a data URI. The success query flag
 * picks the status image, refId is shown as a formatted line, and a successful payment clears the
 * stored cart code. The back arrow, the home button and system back all open MainActivity with
 * CLEAR_TOP and finish this screen. The support link opens the rate-app flow.
 */
package com.alvalin.instachap.controller;

import base.BaseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
    private final void returnToMain()
    {
        // CLEAR_TOP drops any activities stacked above an existing MainActivity, and finish
        // removes this screen, so going back never returns here.
        startActivity((new Intent(getApplicationContext(), MainActivity.class)).putExtra("restart", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private static final void onBackImageClicked(AfterPayActivity activity, View view)
    {
        activity.returnToMain();
    }

    private static final void onHomeButtonClicked(AfterPayActivity activity, View view)
    {
        activity.returnToMain();
    }

    private static final void onSupportClicked(View view)
    {
        AppUtils.INSTANCE.openRateApp();
    }

    @Override
    public void onBackPressed()
    {
        returnToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAfterPay);
        ((TextView)findViewById(ViewIds.titleText)).setText(AppStrings.paymentResultTitle);
        findViewById(ViewIds.backButton).setOnClickListener(view -> onBackImageClicked(this, view));
        findViewById(ViewIds.returnButton).setOnClickListener(view -> onHomeButtonClicked(this, view));
        findViewById(ViewIds.supportLink).setOnClickListener(view -> onSupportClicked(view));
        try
        {
            Uri uri = getIntent().getData();
            // Without a data URI success stays false, so the status and reference views keep
            // their layout defaults and the cart is kept.
            boolean success = false;
            if (uri != null)
            {
                // A missing success parameter counts as failure. For example,
                // ?success=true&refId=42 shows the success image and clears the cart, while
                // ?refId=42 alone shows the failure image and keeps it.
                success = uri.getBooleanQueryParameter("success", false);
                ((ImageView)findViewById(ViewIds.statusImage)).setImageResource(success ? AppDrawables.paymentSuccess : AppDrawables.paymentFailed);
                // refId is null when the parameter is absent, and getString then formats it as the
                // text null.
                String refId = uri.getQueryParameter("refId");
                ((TextView)findViewById(ViewIds.refIdText)).setText(getString(AppStrings.refIdFormat, refId));
            }
            if (success)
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
