/*
 * Links a suggestion's category code, text content and photo to a full Product, all read from
 * JSON. The Product key holds a nested object that is deserialized with Product's own keys.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

final public class SuggestionProduct {
    @SerializedName("CategoryCode")
    private String categoryCode;
    @SerializedName("Content")
    private String content;
    @SerializedName("Photo")
    private String photo;
    /**
     * The nested product, which may be null when the Product key is absent.
     */
    @SerializedName("Product")
    private Product product;

    public final String getCategoryCode() {
        return this.categoryCode;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final Product getProduct() {
        return this.product;
    }

    public final void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setPhoto(String photo) {
        this.photo = photo;
    }

    public final void setProduct(Product product) {
        this.product = product;
    }
}
