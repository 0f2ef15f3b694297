/*
 * Kotlin one-argument callback that turns the share response JSON into a ShareResult and binds it
 * to the share screen. It sets the intro text, loads the image through Glide, and wires a share
 * button that sends the message and link as plain text. The generic invoke casts its argument to
 * String and delegates to the typed overload, returning Unit as Kotlin callers expect.
 */
package com.alvalin.instachap.controller;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.alvalin.instachap.model.ShareResult;

import com.google.gson.Gson;

import com.bumptech.glide.request.RequestOptions;

import com.alvalin.instachap.databinding.ActivityShareBinding;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import res.AppDrawables;

final class ShareResultBinder extends Lambda
    implements Function1
{
    final ActivityShareBinding binding;
    final ShareActivity activity;

    ShareResultBinder(ActivityShareBinding binding, ShareActivity activity)
    {
        super(1);
        this.binding = binding;
        this.activity = activity;
    }

    private static final void onShareClicked(ShareActivity activity, ShareResult shareResult, View view)
    {
        activity.startActivity((new Intent()).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, shareResult.getMessageEdited() + "\n" + shareResult.getLink()).setType("text/plain"));
    }

    @Override
    public Object invoke(Object obj)
    {
        invoke((String)obj);
        return Unit.INSTANCE;
    }

    public final void invoke(String response)
    {
        ShareResult shareResult = new Gson().fromJson(response, ShareResult.class);
        binding.introText.setText(shareResult.getIntroEdited());
        // Glide refuses to start loads for a destroyed activity, so the image is skipped once the
        // screen is finishing. The text and the share button are still bound.
        if (!activity.isFinishing())
        {
            Glide.with(activity).load(shareResult.getImageSrc()).apply((new RequestOptions()).placeholder(AppDrawables.imagePlaceholder)).into(binding.shareImage);
        }
        binding.shareButton.setOnClickListener(view -> onShareClicked(activity, shareResult, view));
    }
}
