/*
 * Gson target holding an Ok flag, a CartItemCode and a MessageCode. The two strings stay null when
 * absent.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class CartItemResponse {
   /**
    * Read from the "Ok" key. The accessors are isOk and setOk.
    */
   @SerializedName("Ok")
   private boolean isOk;
   @SerializedName("CartItemCode")
   private String cartItemCode;
   @SerializedName("MessageCode")
   private String messageCode;

   public final boolean isOk() {
      return isOk;
   }

   public final void setOk(boolean isOk) {
      this.isOk = isOk;
   }

   public final String getCartItemCode() {
      return cartItemCode;
   }

   public final void setCartItemCode(String cartItemCode) {
      this.cartItemCode = cartItemCode;
   }

   public final String getMessageCode() {
      return messageCode;
   }

   public final void setMessageCode(String messageCode) {
      this.messageCode = messageCode;
   }
}
