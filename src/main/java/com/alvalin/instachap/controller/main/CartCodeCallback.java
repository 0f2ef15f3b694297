/*
 * Kotlin-style callback that takes the JSON reply of a cart-code request, stores the cart code it
 * holds in AppPreferences and then runs the follow-up callback it was built with. MainActivity
 * passes one to CartManager.getCartCode.
 */
package com.alvalin.instachap.controller.main;

import com.google.gson.Gson;

import com.alvalin.instachap.model.CartCode;

import kotlin.Unit;

import app.util.AppPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

//Cart code callback
final class CartCodeCallback implements Function1 {
    final Function0 callback;

    CartCodeCallback(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object value) {
        // The generic Function1 entry point casts the argument to String and delegates, returning
        // Unit as Kotlin callers expect.
        this.invoke((String) value);
        return Unit.INSTANCE;
    }

    public final void invoke(String json) {
        AppPreferences preferences = AppPreferences.INSTANCE;
        String cartCode = (new Gson()).fromJson(json, CartCode.class).getCartCode();
        // A reply without a cart code is stored as an empty string, so later length checks on the
        // saved code never meet null.
        if (cartCode == null) {
            cartCode = "";
        }

        preferences.setCartCode(cartCode);
        // The follow-up runs only after the code has been saved.
        this.callback.invoke();
    }
}
