/*
 * Holds one extra order service's title, price and discounted price, mapped by Gson from
 * capitalized JSON keys.
 */
package com.alvalin.instachap.model

import com.google.gson.annotations.SerializedName

data class AdditionalOrderService(
    @SerializedName("Title") var title: String? = null,
    @SerializedName("Price") var price: Long = 0L,
    @SerializedName("DiscountedPrice") var discountedPrice: Long = 0L
)
