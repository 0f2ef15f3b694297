/*
 * Gson target holding an IsActive flag, an optional PopupMessage, the cart code itself and a
 * message. No field has a default beyond Java's.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class CartCode {
   @SerializedName("IsActive")
   private boolean isActive;
   @SerializedName("PopupMessage")
   private PopupMessage popupMessage;
   @SerializedName("CartCode")
   private String cartCode;
   @SerializedName("Message")
   private String message;

   /**
    * The accessors are named isActive and setActive, while Gson fills the field from the
    * "IsActive" key.
    */
   public final boolean isActive() {
      return isActive;
   }

   public final void setActive(boolean isActive) {
      this.isActive = isActive;
   }

   public final PopupMessage getPopupMessage() {
      return popupMessage;
   }

   public final void setPopupMessage(PopupMessage popupMessage) {
      this.popupMessage = popupMessage;
   }

   public final String getCartCode() {
      return cartCode;
   }

   public final void setCartCode(String cartCode) {
      this.cartCode = cartCode;
   }

   public final String getMessage() {
      return message;
   }

   public final void setMessage(String message) {
      this.message = message;
   }
}
