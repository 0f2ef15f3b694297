/*
 * Holds the request body for placing an order from a cart, with each field mapped to a capitalized
 * JSON key through Gson's SerializedName. The constructor sets all five values, and the setters
 * can change them before the object is serialized.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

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

    /**
     * The arguments run user, cart, discount, delivery, fast-process, which differs from the field
     * order, so positional calls must follow this signature. fastProcess is a boxed Boolean and
     * may be null; Gson by default leaves null fields out of the JSON.
     */
    public Checkout(String userCode, String cartCode, String discountCode, String deliveryType, Boolean fastProcess) {
        this.userCode = userCode;
        this.cartCode = cartCode;
        this.discountCode = discountCode;
        this.deliveryType = deliveryType;
        this.fastProcess = fastProcess;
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
