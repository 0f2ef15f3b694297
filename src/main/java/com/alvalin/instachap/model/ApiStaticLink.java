/*
 * Immutable holder of four strings (ads, profile, policy, login). They are set only through the
 * constructors and read through getters.
 */
package com.alvalin.instachap.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApiStaticLink {
   private final String ads;
   private final String profile;
   private final String policy;
   private final String login;

   public final String getAds() {
      return this.ads;
   }

   public final String getLogin() {
      return this.login;
   }

   /**
    * Rejects null for each of the four arguments.
    */
   public ApiStaticLink(String ads, String profile, String policy, String login) {
      Intrinsics.checkNotNullParameter(ads, "ads");
      Intrinsics.checkNotNullParameter(profile, "profile");
      Intrinsics.checkNotNullParameter(policy, "policy");
      Intrinsics.checkNotNullParameter(login, "login");
      this.ads = ads;
      this.profile = profile;
      this.policy = policy;
      this.login = login;
   }

   // Each set bit in mask replaces the matching argument with ""
   public ApiStaticLink(String ads, String profile, String policy, String login, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? "" : ads, (mask & 2) != 0 ? "" : profile, (mask & 4) != 0 ? "" : policy, (mask & 8) != 0 ? "" : login);
   }

   public ApiStaticLink() {
      // Mask 15 is 1|2|4|8, so every argument becomes "" before the checking constructor sees it.
      // The nulls passed here never reach the null checks.
      this(null, null, null, null, 15, null);
   }

   public final String getProfile() {
      return this.profile;
   }

   public final String getPolicy() {
      return this.policy;
   }
}
