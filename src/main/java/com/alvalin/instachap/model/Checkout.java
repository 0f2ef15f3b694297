package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Request body for checkout. Keys are matched case-sensitively, and every field may be null.
 */
public final class Checkout {

    @SerializedName("CartCode")
    private String cartCode;

    @SerializedName("DeliveryType")
    private String deliveryType;

    @SerializedName("DiscountCode")
    private String discountCode;

    @SerializedName("FastProcess")
    private Boolean fastProcess;

    @SerializedName("UserCode")
    private String userCode;

    public Checkout(String userCode, String cartCode, String discountCode, String deliveryType, Boolean fastProcess) {
        this.userCode = userCode;
        this.cartCode = cartCode;
        this.discountCode = discountCode;
        this.deliveryType = deliveryType;
        this.fastProcess = fastProcess;
    }

    // Bits set in the mask replace the matching argument with its default (null).
    public Checkout(String userCode, String cartCode, String discountCode, String deliveryType, Boolean fastProcess, int mask, DefaultConstructorMarker marker) {
        // Only bits 8 (deliveryType) and 16 (fastProcess) are checked. The first three arguments
        // always pass through. For example, mask 24 nulls both of the last two, and mask 7 changes
        // nothing.
        this(userCode, cartCode, discountCode, (mask & 8) != 0 ? null : deliveryType, (mask & 16) != 0 ? null : fastProcess);
    }

    public final String getCartCode() {
        return this.cartCode;
    }

    public final String getDeliveryType() {
        return this.deliveryType;
    }

    public final String getDiscountCode() {
        return this.discountCode;
    }

    public final Boolean getFastProcess() {
        return this.fastProcess;
    }

    public final String getUserCode() {
        return this.userCode;
    }

    public final void setCartCode(String cartCode) {
        this.cartCode = cartCode;
    }

    public final void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public final void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public final void setFastProcess(Boolean fastProcess) {
        this.fastProcess = fastProcess;
    }

    public final void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
