/*
 * Gson target for one caution entry: an icon url, a text and an order.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class Caution {
   @SerializedName("IconUrl")
   private String iconUrl;
   @SerializedName("Text")
   private String text;
   /**
    * A primitive int, so a missing Order key reads as 0 and cannot be told apart from an explicit
    * 0.
    */
   @SerializedName("Order")
   private int order;

   public final String getIconUrl() {
      return this.iconUrl;
   }

   public final void setIconUrl(String iconUrl) {
      this.iconUrl = iconUrl;
   }

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final int getOrder() {
      return this.order;
   }

   public final void setOrder(int order) {
      this.order = order;
   }
}
