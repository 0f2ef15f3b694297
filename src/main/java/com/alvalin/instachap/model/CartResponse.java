/*
 * Gson target for a cart: its items, banners, an optional popup, a total price as sent,
 * suggestions and a message code. calculatedTotalPrice derives a second total from the items,
 * separate from the TotalPrice value.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CartResponse {
   /**
    * A boxed Boolean, so a missing Ok key leaves null rather than false.
    */
   @SerializedName("Ok")
   private Boolean ok;
   @SerializedName("CartItems")
   private List<CartItem> cartItems;
   @SerializedName("Banners")
   private ArrayList<Banner> banners;
   @SerializedName("PopupMessage")
   private PopupMessage popupMessage;
   /**
    * Kept as sent. calculatedTotalPrice never reads it.
    */
   @SerializedName("TotalPrice")
   private long totalPrice;
   @SerializedName("CartSuggestions")
   private CartSuggestions cartSuggestions;
   @SerializedName("MessageCode")
   private String messageCode;

   public final Boolean getOk() {
      return this.ok;
   }

   public final void setOk(Boolean ok) {
      this.ok = ok;
   }

   public final List<CartItem> getCartItems() {
      return this.cartItems;
   }

   public final void setCartItems(List<CartItem> cartItems) {
      this.cartItems = cartItems;
   }

   public final ArrayList<Banner> getBanners() {
      return this.banners;
   }

   public final void setBanners(ArrayList<Banner> banners) {
      this.banners = banners;
   }

   public final PopupMessage getPopupMessage() {
      return this.popupMessage;
   }

   public final void setPopupMessage(PopupMessage popupMessage) {
      this.popupMessage = popupMessage;
   }

   public final long getTotalPrice() {
      return this.totalPrice;
   }

   public final void setTotalPrice(long totalPrice) {
      this.totalPrice = totalPrice;
   }

   public final CartSuggestions getCartSuggestions() {
      return this.cartSuggestions;
   }

   public final void setCartSuggestions(CartSuggestions cartSuggestions) {
      this.cartSuggestions = cartSuggestions;
   }

   public final String getMessageCode() {
      return this.messageCode;
   }

   public final void setMessageCode(String messageCode) {
      this.messageCode = messageCode;
   }

   /**
    * Sums itemTotalPrice over cartItems and returns 0 when the list is null or empty. For example,
    * items of 1500 and 2500 give 4000. The sum is a long and wraps without error on overflow.
    */
   public final long calculatedTotalPrice() {
      List<CartItem> items = this.cartItems;
      long total = 0L;
      if (items != null) {
         for (CartItem cartItem : items) {
            total += cartItem.getItemTotalPrice();
         }
      }

      return total;
   }
}
