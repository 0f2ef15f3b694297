/*
 * Gson model of one cart line: product identity, images and photos, prices as longs, counts, crop
 * and orientation flags, and codes. The constructor sets caption to "", orderCrop to false and
 * portrait to true, so those values survive when the JSON omits them. isFastTypeItem classifies
 * the line by productCode, and CartResponse.calculatedTotalPrice sums itemTotalPrice across lines.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CartItem {
   @SerializedName("Id")
   private int id;
   @SerializedName("ProductName")
   private String productName;
   @SerializedName("ProductImage")
   private String productImage;
   /**
    * This list and photos stay null when their keys are missing, since no empty default is set.
    */
   @SerializedName("Thumbnails")
   private ArrayList<String> thumbnails;
   @SerializedName("Photos")
   private ArrayList<Photo> photos;
   /**
    * Exposed as caption but filled from the "Title" key.
    */
   @SerializedName("Title")
   private String caption;
   /**
    * Every price field is a long taken straight from the JSON. Nothing here derives one from
    * another, for example unitPrice times itemCount.
    */
   @SerializedName("UnitPrice")
   private long unitPrice;
   @SerializedName("DiscountedPrice")
   private long discountedPrice;
   @SerializedName("TotalCropPrice")
   private long totalCropPrice;
   @SerializedName("TotalCropPriceWithDiscount")
   private long totalCropPriceWithDiscount;
   @SerializedName("ItemCount")
   private int itemCount;
   @SerializedName("PicCount")
   private int picCount;
   @SerializedName("OrderPlatform")
   private int orderPlatform;
   /**
    * A boxed Boolean defaulting to false. An explicit JSON null still overwrites it, so
    * getOrderCrop can return null.
    */
   @SerializedName("OrderCrop")
   private Boolean orderCrop;
   /**
    * Uses a lowercase "portrait" key, unlike the others. As a primitive it stays true when the key
    * is absent, and Gson skips a JSON null for it.
    */
   @SerializedName("portrait")
   private boolean portrait;
   /**
    * The per-line amount that CartResponse.calculatedTotalPrice adds up.
    */
   @SerializedName("ItemTotalPrice")
   private long itemTotalPrice;
   @SerializedName("ProductCode")
   private String productCode;
   @SerializedName("ProductDescription")
   private String productDescription;
   @SerializedName("CartItemCode")
   private String cartItemCode;
   /**
    * A boxed Boolean with no default, so it is null unless the JSON sets it.
    */
   @SerializedName("CalculateBaseOnOrderCount")
   private Boolean calculateBaseOnOrderCount;

   public CartItem() {
      this.caption = "";
      this.orderCrop = false;
      this.portrait = true;
   }

   public final int getId() {
      return this.id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final String getProductName() {
      return this.productName;
   }

   public final void setProductName(String productName) {
      this.productName = productName;
   }

   public final String getProductImage() {
      return this.productImage;
   }

   public final void setProductImage(String productImage) {
      this.productImage = productImage;
   }

   public final ArrayList<String> getThumbnails() {
      return this.thumbnails;
   }

   public final void setThumbnails(ArrayList<String> thumbnails) {
      this.thumbnails = thumbnails;
   }

   public final ArrayList<Photo> getPhotos() {
      return this.photos;
   }

   public final void setPhotos(ArrayList<Photo> photos) {
      this.photos = photos;
   }

   public final String getCaption() {
      return this.caption;
   }

   /**
    * Throws on null through checkNotNullParameter. This guards only callers, since Gson sets the
    * field directly.
    */
   public final void setCaption(String caption) {
      Intrinsics.checkNotNullParameter(caption, "<set-?>");
      this.caption = caption;
   }

   public final long getUnitPrice() {
      return this.unitPrice;
   }

   public final void setUnitPrice(long unitPrice) {
      this.unitPrice = unitPrice;
   }

   public final long getDiscountedPrice() {
      return this.discountedPrice;
   }

   public final void setDiscountedPrice(long discountedPrice) {
      this.discountedPrice = discountedPrice;
   }

   public final long getTotalCropPrice() {
      return this.totalCropPrice;
   }

   public final void setTotalCropPrice(long totalCropPrice) {
      this.totalCropPrice = totalCropPrice;
   }

   public final long getTotalCropPriceWithDiscount() {
      return this.totalCropPriceWithDiscount;
   }

   public final void setTotalCropPriceWithDiscount(long totalCropPriceWithDiscount) {
      this.totalCropPriceWithDiscount = totalCropPriceWithDiscount;
   }

   public final int getItemCount() {
      return this.itemCount;
   }

   public final void setItemCount(int itemCount) {
      this.itemCount = itemCount;
   }

   public final int getPicCount() {
      return this.picCount;
   }

   public final void setPicCount(int picCount) {
      this.picCount = picCount;
   }

   public final int getOrderPlatform() {
      return this.orderPlatform;
   }

   public final void setOrderPlatform(int orderPlatform) {
      this.orderPlatform = orderPlatform;
   }

   public final Boolean getOrderCrop() {
      return this.orderCrop;
   }

   public final void setOrderCrop(Boolean orderCrop) {
      this.orderCrop = orderCrop;
   }

   public final boolean getPortrait() {
      return this.portrait;
   }

   public final void setPortrait(boolean portrait) {
      this.portrait = portrait;
   }

   public final long getItemTotalPrice() {
      return this.itemTotalPrice;
   }

   public final void setItemTotalPrice(long itemTotalPrice) {
      this.itemTotalPrice = itemTotalPrice;
   }

   public final String getProductCode() {
      return this.productCode;
   }

   public final void setProductCode(String productCode) {
      this.productCode = productCode;
   }

   public final String getProductDescription() {
      return this.productDescription;
   }

   public final void setProductDescription(String productDescription) {
      this.productDescription = productDescription;
   }

   public final String getCartItemCode() {
      return this.cartItemCode;
   }

   public final void setCartItemCode(String cartItemCode) {
      this.cartItemCode = cartItemCode;
   }

   public final Boolean getCalculateBaseOnOrderCount() {
      return this.calculateBaseOnOrderCount;
   }

   public final void setCalculateBaseOnOrderCount(Boolean calculateBaseOnOrderCount) {
      this.calculateBaseOnOrderCount = calculateBaseOnOrderCount;
   }

   /**
    * Intrinsics.areEqual is a null-safe equals, so a null productCode gives false. The match is
    * exact and case-sensitive: "fastprocess" gives true but "FastProcess" gives false.
    */
   public final boolean isFastTypeItem() {
      return Intrinsics.areEqual(this.productCode, "fastprocess");
   }
}
