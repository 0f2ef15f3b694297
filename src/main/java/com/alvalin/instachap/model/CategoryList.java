/*
 * Gson target for a category listing: banners plus categories, the latter typed as Product.
 * Neither list has a default, so a missing key leaves null.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CategoryList {
   @SerializedName("Banners")
   private ArrayList<Banner> banners;
   @SerializedName("Categories")
   private List<Product> categories;

   public final ArrayList<Banner> getBanners() {
      return this.banners;
   }

   public final void setBanners(ArrayList<Banner> banners) {
      this.banners = banners;
   }

   public final List<Product> getCategories() {
      return this.categories;
   }

   public final void setCategories(List<Product> categories) {
      this.categories = categories;
   }
}
