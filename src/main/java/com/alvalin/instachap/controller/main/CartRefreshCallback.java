/*
 * Kotlin-style no-argument callback that calls refreshLoginState on the MainActivity it holds;
 * MainActivity uses it as the step after a cart code has been stored.
 */
package com.alvalin.instachap.controller.main;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

//Cart refresh callback
final class CartRefreshCallback implements Function0 {
    final MainActivity activity;

    CartRefreshCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        this.refresh();
        return Unit.INSTANCE;
    }

    public final void refresh() {
        this.activity.refreshLoginState();
    }
}
