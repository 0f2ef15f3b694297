/*
 * Gson target pairing a name and a url with an OpenInBrowser flag, without defaults or checks.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class ApiUrl {
   @SerializedName("Name")
   private String name;
   /**
    * A boxed Boolean, so an absent key reads as null rather than false.
    */
   @SerializedName("OpenInBrowser")
   private Boolean openInBrowser;
   @SerializedName("Url")
   private String url;

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final Boolean getOpenInBrowser() {
      return this.openInBrowser;
   }

   public final void setOpenInBrowser(Boolean openInBrowser) {
      this.openInBrowser = openInBrowser;
   }

   public final String getUrl() {
      return this.url;
   }

   public final void setUrl(String url) {
      this.url = url;
   }
}
