/*
 * Adapter that passes the share response string unchanged to the wrapped callback, exposing it to
 * AccountManager as a Kotlin one-argument function that returns Unit.
 */
package com.alvalin.instachap.controller;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ShareResultForwarder extends Lambda
    implements Function1
{
    final Function1 callback;

    ShareResultForwarder(Function1 callback)
    {
        super(1);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object obj)
    {
        invoke((String)obj);
        return Unit.INSTANCE;
    }

    public final void invoke(String response)
    {
        callback.invoke(response);
    }
}
