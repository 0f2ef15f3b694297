/*
 * Gson target for cart suggestions: a headline and a list of SuggestionProduct.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CartSuggestions {
   @SerializedName("Headline")
   private String headline;
   /**
    * Read from the lowercase "products" key, unlike the capitalised Headline. It is null when the
    * key is absent.
    */
   @SerializedName("products")
   private List<SuggestionProduct> suggestionProducts;

   public final String getHeadline() {
      return this.headline;
   }

   public final void setHeadline(String headline) {
      this.headline = headline;
   }

   public final List<SuggestionProduct> getSuggestionProducts() {
      return this.suggestionProducts;
   }

   public final void setSuggestionProducts(List<SuggestionProduct> suggestionProducts) {
      this.suggestionProducts = suggestionProducts;
   }
}
