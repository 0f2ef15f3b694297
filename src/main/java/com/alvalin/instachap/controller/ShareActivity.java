/*
 * Screen that fetches a personal share payload and lets the user send it. onCreate inflates the
 * binding, then loadShareLink posts the stored user code to AccountManager.share. The string
 * response passes through ShareResultForwarder to a ShareResultBinder, which fills the views; the
 * binding and activity are captured there rather than held as fields.
 */
package com.alvalin.instachap.controller;

import base.BaseActivity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import com.alvalin.instachap.model.api.manager.AccountManager;

import com.alvalin.instachap.databinding.ActivityShareBinding;

import app.util.AppPreferences;

import kotlin.jvm.functions.Function1;

import res.AppStrings;

public final class ShareActivity extends BaseActivity
{
    private final void loadShareLink(Function1 callback)
    {
        JsonObject params = new JsonObject();
        params.addProperty("UserCode", AppPreferences.INSTANCE.getUserCode());
        Bundle bundle = getIntent().getExtras();
        boolean shareMode;
        // Without any extras, share mode defaults to true. With extras present, a missing
        // share_mode key reads as false.
        if (bundle != null)
        {
            shareMode = bundle.getBoolean("share_mode");
        } else
        {
            shareMode = true;
        }
        AccountManager.INSTANCE.share(shareMode, params, new ShareResultForwarder(callback));
    }

    private static final void onBackClicked(ShareActivity activity, View view)
    {
        activity.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityShareBinding binding = ActivityShareBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.toolbarTitle.setText(AppStrings.shareTitle);
        binding.toolbar.backButton.setOnClickListener(view -> onBackClicked(this, view));
        loadShareLink(new ShareResultBinder(binding, this));
    }
}
