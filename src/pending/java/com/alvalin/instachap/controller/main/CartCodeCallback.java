package com.alvalin.instachap.controller.main;

import json.JsonMapper;

import com.alvalin.instachap.model.CartCode;

import runtime.NoResult;

import app.util.AppPreferences;

import callbacks.FrameRenderer;
import callbacks.VoidCallback;

//Cart code callback
final class CartCodeCallback implements FrameRenderer {
    /**
     * The callback runs only after the new cart code has been saved.
     */
    final VoidCallback callback;

    CartCodeCallback(VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((String) value);
        return NoResult.INSTANCE;
    }

    public final void invoke(String it) {
        AppPreferences preferences = AppPreferences.INSTANCE;
        // A missing cart code is stored as "", so later length checks treat the cart as absent.
        String cartCode = ((CartCode) (new JsonMapper()).fromJson(it, CartCode.class)).getCartCode();
        if (cartCode == null) {
            cartCode = "";
        }

        preferences.setCartCode(cartCode);
        this.callback.invoke();
    }
}
