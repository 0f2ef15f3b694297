/*
 * Gson target for the invoice returned for a cart: a success flag and message code, the list of
 * FactorItem lines, costs before and after discount, shipping costs, credit, tax and a payment
 * link. The class only stores values and computes no totals, so each amount is exactly what the
 * JSON carries, and a missing numeric key leaves 0.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public final class Factor {

    @SerializedName("AdditionalOrderService")
    private AdditionalOrderService additionalOrderService;

    @SerializedName("AdditionalTax")
    private double additionalTax;

    @SerializedName("CartCode")
    private String cartCode;

    @SerializedName("Credit")
    private long credit;

    @SerializedName("Description")
    private String description;

    @SerializedName("DiscountCode")
    private String discountCode;

    @SerializedName("DiscountResult")
    private JSONObject discountResult;

    @SerializedName("FinalPayment")
    private long finalPayment;

    @SerializedName("Items")
    private List<FactorItem> factorItems;

    @SerializedName("MessageCode")
    private String messageCode;

    @SerializedName("Ok")
    private boolean isOk;

    @SerializedName("PaymentLink")
    private String paymentLink;

    @SerializedName("ShippingCost")
    private long shippingCost;

    @SerializedName("ShippingCostWithDiscount")
    private long shippingCostWithDiscount;

    @SerializedName("TotalCost")
    private long totalCost;

    @SerializedName("TotalCostWithDiscount")
    private long totalCostWithDiscount;

    public final AdditionalOrderService getAdditionalOrderService() {
        return this.additionalOrderService;
    }

    public final double getAdditionalTax() {
        return this.additionalTax;
    }

    public final String getCartCode() {
        return this.cartCode;
    }

    public final long getCredit() {
        return this.credit;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getDiscountCode() {
        return this.discountCode;
    }

    public final JSONObject getDiscountResult() {
        return this.discountResult;
    }

    public final List<FactorItem> getFactorItems() {
        return this.factorItems;
    }

    public final long getFinalPayment() {
        return this.finalPayment;
    }

    public final String getMessageCode() {
        return this.messageCode;
    }

    public final String getPaymentLink() {
        return this.paymentLink;
    }

    public final long getShippingCost() {
        return this.shippingCost;
    }

    public final long getShippingCostWithDiscount() {
        return this.shippingCostWithDiscount;
    }

    public final long getTotalCost() {
        return this.totalCost;
    }

    public final long getTotalCostWithDiscount() {
        return this.totalCostWithDiscount;
    }

    /**
     * Named isOk rather than getOk, with setOk as its setter; Gson ignores both and reads the
     * field directly.
     */
    public final boolean isOk() {
        return this.isOk;
    }

    public final void setAdditionalOrderService(AdditionalOrderService additionalOrderService) {
        this.additionalOrderService = additionalOrderService;
    }

    public final void setAdditionalTax(double additionalTax) {
        this.additionalTax = additionalTax;
    }

    public final void setCartCode(String cartCode) {
        this.cartCode = cartCode;
    }

    public final void setCredit(long credit) {
        this.credit = credit;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public final void setDiscountResult(JSONObject discountResult) {
        this.discountResult = discountResult;
    }

    public final void setFactorItems(List<FactorItem> factorItems) {
        this.factorItems = factorItems;
    }

    public final void setFinalPayment(long finalPayment) {
        this.finalPayment = finalPayment;
    }

    public final void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public final void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    public final void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public final void setShippingCost(long shippingCost) {
        this.shippingCost = shippingCost;
    }

    public final void setShippingCostWithDiscount(long shippingCostWithDiscount) {
        this.shippingCostWithDiscount = shippingCostWithDiscount;
    }

    public final void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public final void setTotalCostWithDiscount(long totalCostWithDiscount) {
        this.totalCostWithDiscount = totalCostWithDiscount;
    }
}
