/*
 * Gson target for one banner: text content, a sort order, a photo string and the value of the Href
 * key.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class Banner {
   @SerializedName("Content")
   private String content;
   /**
    * A boxed Integer, so a banner without an Order key has null here, not 0.
    */
   @SerializedName("Order")
   private Integer order;
   @SerializedName("Photo")
   private String photo;
   /**
    * Named reference in Java but read from the "Href" key.
    */
   @SerializedName("Href")
   private String reference;

   public final String getContent() {
      return this.content;
   }

   public final void setContent(String content) {
      this.content = content;
   }

   public final Integer getOrder() {
      return this.order;
   }

   public final void setOrder(Integer order) {
      this.order = order;
   }

   public final String getPhoto() {
      return this.photo;
   }

   public final void setPhoto(String photo) {
      this.photo = photo;
   }

   public final String getReference() {
      return this.reference;
   }

   public final void setReference(String reference) {
      this.reference = reference;
   }
}
