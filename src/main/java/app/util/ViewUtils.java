package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;

import res.ColorRes;

public abstract class ViewUtils {
   /**
    * 8 is View.GONE: the view takes no layout space.
    */
   public static final void setGone(View $this$setGone) {
      $this$setGone.setVisibility(8);
   }

   /**
    * 0 is View.VISIBLE.
    */
   public static final void setVisible(View $this$setVisible) {
      $this$setVisible.setVisibility(0);
   }

   public static final void setVisibleOrGone(View $this$setVisibleOrGone, boolean isVisible) {
      if(isVisible) {
         setVisible($this$setVisibleOrGone);
      } else {
         setGone($this$setVisibleOrGone);
      }

   }

   public static final void openUrl(Context $this$openUrl, String url) {
      // A null url is parsed as an empty string rather than passed to Uri.parse.
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url == null ? "" : url));
      $this$openUrl.startActivity(intent);
   }

   /**
    * Keeps only chars for which Character.isDigit is true, which includes non-ASCII digits, e.g.
    * "+1 (55) 5" gives "1555". Null gives "".
    */
   public static final String digitsOnly(String $this$digitsOnly) {
      if($this$digitsOnly != null) {
         StringBuilder digits = new StringBuilder();
         int length = $this$digitsOnly.length();

         for(int i = 0; i < length; ++i) {
            char ch = $this$digitsOnly.charAt(i);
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

   public static final SpannableString strikeThrough(SpannableString $this$strikeThrough) {
      // Modifies the given string in place and returns the same instance.
      $this$strikeThrough.setSpan(new StrikethroughSpan(), 0, $this$strikeThrough.length(), 0);
      return $this$strikeThrough;
   }

   public static final SpannableString colorize(String $this$colorize, int color) {
      SpannableString str = new SpannableString($this$colorize);
      str.setSpan(new ForegroundColorSpan(color), 0, str.length(), 33);
      return str;
   }

   public static final SpannableString setTypeface(SpannableString $this$typeface, Typeface typeface) {
      if(typeface != null) {
         // A null typeface leaves the string unchanged.
         $this$typeface.setSpan(new TypefaceMetricSpan(typeface), 0, $this$typeface.length(), 33);
      }

      return $this$typeface;
   }

   // With a lower discounted price the original price is shown struck through above it
   public static final CharSequence formatPrice(long $this$formatPrice, Long discountedPrice) {
      CharSequence result;
      // The two-line form is used only when the discount is strictly lower. An equal or higher
      // discount, or none, shows just the base price.
      if(discountedPrice != null && discountedPrice < $this$formatPrice) {
         CharSequence[] parts = new CharSequence[2];
         AppUtils utils = AppUtils.INSTANCE;
         String formattedPrice = utils.formatThousands($this$formatPrice);
         AppPreferences preferences = AppPreferences.INSTANCE;
         // Example: price 12000 and discount 9000 give the struck, coloured formatted 12000 with
         // the title, then a line break and the formatted 9000 with the title.
         parts[0] = strikeThrough(colorize(formattedPrice + " " + preferences.getCurrencyTitle(), utils.getColor(ColorRes.old_price)));
         parts[1] = "\n" + utils.formatThousands(discountedPrice) + " " + preferences.getCurrencyTitle();
         result = TextUtils.concat(parts);
      } else {
         result = AppUtils.INSTANCE.formatThousands($this$formatPrice) + " " + AppPreferences.INSTANCE.getCurrencyTitle();
      }

      return result;
   }

   /**
    * Default-argument entry: bit 0 of mask means the caller omitted discountedPrice, so null is
    * used. marker is ignored.
    */
   public static CharSequence formatPrice$default(long price, Long discountedPrice, int mask, Object marker) {
      if((mask & 1) != 0) {
         discountedPrice = null;
      }

      return formatPrice(price, discountedPrice);
   }
}
