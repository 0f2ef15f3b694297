/*
 * Gson target holding two Product lists, one from the Products key and one from Categories, so
 * categories share the Product type. Both lists stay null when absent.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CategoryItem {
   @SerializedName("Products")
   private List<Product> products;
   @SerializedName("Categories")
   private List<Product> categories;

   public final List<Product> getProducts() {
      return this.products;
   }

   public final void setProducts(List<Product> products) {
      this.products = products;
   }

   public final List<Product> getCategories() {
      return this.categories;
   }

   public final void setCategories(List<Product> categories) {
      this.categories = categories;
   }
}
