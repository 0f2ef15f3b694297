package com.alvalin.instachap.controller.main;

import runtime.NoResult;

import callbacks.VoidCallback;

//Cart refresh callback
final class CartRefreshCallback implements VoidCallback {
    /**
     * After a cart code is saved, this refreshes the login state of the given activity.
     */
    final MainActivity activity;

    CartRefreshCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        this.refresh();
        return NoResult.INSTANCE;
    }

    public final void refresh() {
        this.activity.refreshLoginState();
    }
}
