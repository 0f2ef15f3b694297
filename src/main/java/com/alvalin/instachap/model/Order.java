/*
 * Gson model of an order record read from capitalized JSON keys. The money amounts (discount,
 * shipping cost, used credit, tax, final payment and total) and the date are all kept as strings
 * exactly as received. Nothing here parses them or does arithmetic, so callers that compute with
 * them must convert first. The shipping method is a nested ShippingMethod object, the cart items
 * are a list of strings, and every field has a plain getter and setter with no checks.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Order {

    @SerializedName(value="Discount")
    private String discount;

    @SerializedName(value="ShippingCost")
    private String shippingCost;

    /**
     * Decoded as a nested object, so a missing ShippingMethod key leaves this null rather than an
     * empty object.
     */
    @SerializedName(value="ShippingMethod")
    private ShippingMethod shippingMethod;

    @SerializedName(value="Message")
    private String message;

    @SerializedName(value="UsedCredit")
    private String usedCredit;

    @SerializedName(value="FinalPayment")
    private String finalPayment;

    /**
     * Stored as the raw string from the Date key; no format is enforced here.
     */
    @SerializedName(value="Date")
    private String date;

    /**
     * Payment and order states are free strings; nothing in this class limits them to a fixed set
     * of values.
     */
    @SerializedName(value="PaymentState")
    private String paymentState;

    @SerializedName(value="OrderState")
    private String orderState;

    @SerializedName(value="AdditionalTax")
    private String additionalTax;

    @SerializedName(value="OrderRefCode")
    private String orderRefCode;

    /**
     * The list reference is stored and returned as is, so callers share it and can modify it. It
     * is null when the key is absent.
     */
    @SerializedName(value="CartItems")
    private List<String> cartItems;

    @SerializedName(value="TotalPrice")
    private String totalPrice;

    @SerializedName(value="PostRefCode")
    private String postRefCode;

    public final String getDiscount(){
        return discount;
    }
    public final String getShippingCost(){
        return shippingCost;
    }
    public final ShippingMethod getShippingMethod(){
        return shippingMethod;
    }
    public final String getMessage(){
        return message;
    }

    public final String getUsedCredit(){
        return usedCredit;
    }

    public final String getFinalPayment(){
        return finalPayment;
    }

    public final String getDate(){
        return date;
    }

    public final String getPaymentState(){
        return paymentState;
    }

    public final String getOrderState(){
        return orderState;
    }

    public final String getAdditionalTax(){
        return additionalTax;
    }

    public final String getOrderRefCode(){
        return orderRefCode;
    }

    public final List<String> getCartItems(){
        return cartItems;
    }

    public final String getTotalPrice(){
        return totalPrice;
    }
    public final String getPostRefCode(){
        return postRefCode;
    }


    public final void setDiscount( String discount) {
         this.discount = discount;
    }

    public final void setShippingCost( String shippingCost) {
        this.shippingCost = shippingCost;
    }

    public final void setShippingMethod( ShippingMethod shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public final void setMessage( String message) {
       this.message = message;
    }

    public final void setUsedCredit( String usedCredit) {
         this.usedCredit = usedCredit;
    }

    public final void setFinalPayment( String finalPayment) {
        this.finalPayment = finalPayment;
    }

    public final void setDate( String date) {
        this.date = date;
    }

    public final void setPaymentState( String  paymentState) {
        this.paymentState = paymentState;
    }

    public final void setOrderState( String orderState) {
        this.orderState = orderState;
    }

    public final void setAdditionalTax( String additionalTax) {
        this.additionalTax = additionalTax;
    }

    public final void setOrderRefCode( String  orderRefCode) {
        this.orderRefCode = orderRefCode;
    }

    public final void setCartItems( List<String> cartItems) {
        this.cartItems = cartItems;
    }

    public final void setTotalPrice( String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public final void setPostRefCode( String  postRefCode) {
        this.postRefCode = postRefCode;
    }

}
