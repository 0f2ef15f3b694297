/*
 * Static helpers for view visibility, opening links, stripping non-digits and building styled
 * price text. The span helpers can be chained: colorize creates a new SpannableString, while
 * strikeThrough and setTypeface add spans to the one they are given and return it. formatPrice
 * combines them with app-wide currency and number formatting.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;

import res.ColorRes;

public abstract class ViewUtils {
   /**
    * The view takes no layout space.
    */
   public static final void setGone(View view) {
      view.setVisibility(View.GONE);
   }

   public static final void setVisible(View view) {
      view.setVisibility(View.VISIBLE);
   }

   public static final void setVisibleOrGone(View view, boolean isVisible) {
      if(isVisible) {
         setVisible(view);
      } else {
         setGone(view);
      }

   }

   public static final void openUrl(Context context, String url) {
      // A null URL becomes an empty Uri instead of failing in parse.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
      context.startActivity(intent);
   }

   /**
    * Keeps every character that Character.isDigit accepts, including non-ASCII digits; for example
    * "+1 (555) 01" gives "155501", and null gives an empty string.
    */
   public static final String digitsOnly(String text) {
      if(text != null) {
         StringBuilder digits = new StringBuilder();
         int length = text.length();

         for(int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if(Character.isDigit(ch)) {
               digits.append(ch);
            }
         }

         String result = digits.toString();
         if(result != null) {
            return result;
         }
      }

      return "";
   }

   public static final SpannableString strikeThrough(SpannableString text) {
      // Mutates and returns the same object, with the span covering the whole current text.
      text.setSpan(new StrikethroughSpan(), 0, text.length(), 0);
      return text;
   }

   public static final SpannableString colorize(String text, int color) {
      SpannableString colored = new SpannableString(text);
      colored.setSpan(new ForegroundColorSpan(color), 0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return colored;
   }

   public static final SpannableString setTypeface(SpannableString text, Typeface typeface) {
      // A null typeface leaves the text unstyled rather than adding an empty span.
      if(typeface != null) {
         text.setSpan(new TypefaceMetricSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      return text;
   }

   // With a lower discounted price the original price is shown struck through above it
   public static final CharSequence formatPrice(long price, Long discountedPrice) {
      CharSequence result;
      // An equal, higher or missing discount shows only the plain price.
      if(discountedPrice != null && discountedPrice < price) {
         CharSequence[] parts = new CharSequence[2];
         AppUtils utils = AppUtils.INSTANCE;
         String formattedPrice = utils.formatThousands(price);
         AppPreferences preferences = AppPreferences.INSTANCE;
         // For a price of 1000 and a discount of 800, the result is formatThousands(1000) and the
         // currency title, coloured old_price and struck through, then a newline and
         // formatThousands(800) with the title.
         parts[0] = strikeThrough(colorize(formattedPrice + " " + preferences.getCurrencyTitle(), utils.getColor(ColorRes.old_price)));
         parts[1] = "\n" + utils.formatThousands(discountedPrice) + " " + preferences.getCurrencyTitle();
         result = TextUtils.concat(parts);
      } else {
         result = AppUtils.INSTANCE.formatThousands(price) + " " + AppPreferences.INSTANCE.getCurrencyTitle();
      }

      return result;
   }

   /** Enables or disables the view (AddressActivity: the sender dial-code spinner). */
   public static final void setViewEnabled(View view, boolean enabled) {
      view.setEnabled(enabled);
   }
}
