/*
 * Pairs a shipping type number with an info text, read from the JSON keys Type and Info. info
 * starts as an empty string.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

final public class ShippingMethod {
    @SerializedName("Info")
    private String info = "";
    @SerializedName("Type")
    private int type;

    public final String getInfo() {
        return this.info;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * Throws on null, so this setter cannot make info null.
     */
    public final void setInfo(String info) {
        Intrinsics.checkNotNullParameter(info, "<set-?>");
        this.info = info;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
