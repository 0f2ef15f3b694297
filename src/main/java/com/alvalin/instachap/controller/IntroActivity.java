/*
 * Two-slide onboarding built on the material-intro library. Each slide is white with a dark
 * background variant and takes its image, title and description from resources. The base context
 * is wrapped by ViewPump, so its view inflation interceptors also apply to these slides.
 */
package com.alvalin.instachap.controller;

import android.content.Context;
import android.os.Bundle;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import res.AppDrawables;
import res.AppStrings;
import res.ColorRes;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public final class IntroActivity extends com.heinrichreimersoftware.materialintro.app.IntroActivity
{
    @Override
    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(ViewPumpContextWrapper.Companion.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        addSlide((new SimpleSlide.Builder()).background(android.R.color.white).backgroundDark(ColorRes.introBackgroundDark).image(AppDrawables.introFirst).title(getString(AppStrings.introTitleFirst)).description(getString(AppStrings.introDescriptionFirst)).build());
        addSlide((new SimpleSlide.Builder()).background(android.R.color.white).backgroundDark(ColorRes.introBackgroundDark).image(AppDrawables.introSecond).title(getString(AppStrings.introTitleSecond)).description(getString(AppStrings.introDescriptionSecond)).build());
    }

    /**
     * The empty body makes the system back button do nothing, keeping the user on the intro
     * instead of leaving it.
     */
    @Override
    public void onBackPressed()
    {
    }
}
