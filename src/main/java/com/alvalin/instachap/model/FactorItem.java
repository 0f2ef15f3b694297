/*
 * One invoice line read by Gson: a product name with its list price and discounted price, both
 * whole numbers in long. Factor holds a list of these under its Items key.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class FactorItem {

    @SerializedName("DiscountedPrice")
    private long discountedPrice;

    @SerializedName("Price")
    private long price;

    @SerializedName("ProductName")
    private String productName;

    public final long getDiscountedPrice() {
        return this.discountedPrice;
    }

    public final long getPrice() {
        return this.price;
    }

    public final String getProductName() {
        return this.productName;
    }

    public final void setDiscountedPrice(long discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public final void setPrice(long price) {
        this.price = price;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }
}
