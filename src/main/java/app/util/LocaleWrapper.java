/*
 * Switches the app's language and remembers the choice in default shared preferences. attachLocale
 * reads the saved language, falling back to the given default, and hands it to setLocale, which
 * saves it again and applies it. From API 24 a new context is built from the updated
 * configuration; older versions update the existing resources in place and return the same
 * context, so callers must use the returned context.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class LocaleWrapper {
   public static final LocaleWrapper INSTANCE = new LocaleWrapper();

   public final Context attachLocale(Context context, String defaultLanguage) {
      return this.setLocale(context, this.getPersistedLanguage(context, defaultLanguage));
   }

   public final Context setLocale(Context context, String language) {
      this.persistLanguage(context, language);
      Context localized;
      // Both paths also set the JVM default locale, which affects every later locale-dependent
      // formatting call in the process.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         localized = this.updateContextApi24(context, language);
      } else {
         localized = this.updateContextLegacy(context, language);
      }

      return localized;
   }

   private final String getPersistedLanguage(Context context, String defaultLanguage) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      // Must use the same key as persistLanguage, or the saved choice is never read back.
      return preferences.getString("Locale.Helper.Selected.Language", defaultLanguage);
   }

   private final void persistLanguage(Context context, String language) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("Locale.Helper.Selected.Language", language);
      // apply updates the in-memory preferences at once and writes them to disk asynchronously.
      editor.apply();
   }

   private final Context updateContextApi24(Context context, String language) {
      Locale newLocale = new Locale(language);
      Locale.setDefault(newLocale);
      // Mutates the configuration object held by the context's resources before deriving the new
      // context from it.
      Configuration configuration = context.getResources().getConfiguration();
      configuration.setLocale(newLocale);
      configuration.setLayoutDirection(newLocale);
      Context localizedContext = context.createConfigurationContext(configuration);
      return localizedContext;
   }

   private final Context updateContextLegacy(Context context, String language) {
      Locale newLocale = new Locale(language);
      Locale.setDefault(newLocale);
      Resources resources = context.getResources();
      Configuration configuration = resources.getConfiguration();
      configuration.locale = newLocale;
      configuration.setLayoutDirection(newLocale);
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
      return context;
   }

   private LocaleWrapper() {
   }
}
