/*
 * Gson target for a button's text and url. Both stay null when their keys are absent, and nothing
 * validates them.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class ButtonObject {
   @SerializedName("Text")
   private String text;
   @SerializedName("Url")
   private String url;

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final String getUrl() {
      return this.url;
   }

   public final void setUrl(String url) {
      this.url = url;
   }
}
