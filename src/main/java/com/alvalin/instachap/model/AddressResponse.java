/*
 * Gson target holding two status flags, footer text, a raw JsonObject of shipping types, an
 * optional FastProcess and a message with its code. The string and JSON fields get non-null
 * defaults, and the setters for them reject null.
 */
package com.alvalin.instachap.model;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class AddressResponse {
   /**
    * Gson matches names case-sensitively, so "Ok" and "OK" are separate keys that fill separate
    * flags. Either flag is false when its key is absent.
    */
   @SerializedName("Ok")
   private boolean responseOk;
   @SerializedName("OK")
   private boolean shippingTypeOk;
   @SerializedName("Footer")
   private String footer;
   @SerializedName("ShippingType")
   private JsonObject shippingType;
   @SerializedName("FastProcess")
   private FastProcess fastProcess;
   @SerializedName("Message")
   private String message;
   @SerializedName("MessageCode")
   private String messageCode;

   public final boolean getResponseOk() {
      return responseOk;
   }

   public final void setResponseOk(boolean responseOk) {
      this.responseOk = responseOk;
   }

   public final boolean getShippingTypeOk() {
      return shippingTypeOk;
   }

   public final void setShippingTypeOk(boolean shippingTypeOk) {
      this.shippingTypeOk = shippingTypeOk;
   }

   public final String getFooter() {
      return footer;
   }

   /**
    * checkNotNullParameter guards only callers of the setter. Gson writes the field directly, so a
    * JSON null can still land here.
    */
   public final void setFooter(String footer) {
      Intrinsics.checkNotNullParameter(footer, "<set-?>");
      this.footer = footer;
   }

   public final JsonObject getShippingType() {
      return shippingType;
   }

   public final void setShippingType(JsonObject shippingType) {
      Intrinsics.checkNotNullParameter(shippingType, "<set-?>");
      this.shippingType = shippingType;
   }

   public final FastProcess getFastProcess() {
      return fastProcess;
   }

   public final void setFastProcess(FastProcess fastProcess) {
      this.fastProcess = fastProcess;
   }

   public final String getMessage() {
      return message;
   }

   public final void setMessage(String message) {
      Intrinsics.checkNotNullParameter(message, "<set-?>");
      this.message = message;
   }

   public final String getMessageCode() {
      return messageCode;
   }

   public final void setMessageCode(String messageCode) {
      Intrinsics.checkNotNullParameter(messageCode, "<set-?>");
      this.messageCode = messageCode;
   }

   /**
    * Gson uses this no-arg constructor, so these defaults survive for keys missing from the JSON.
    */
   public AddressResponse() {
      footer = "";
      shippingType = new JsonObject();
      message = "";
      messageCode = "";
   }
}
