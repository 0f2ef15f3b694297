/*
 * Text span that draws and measures text in a given typeface, and simulates bold or italic when
 * the surrounding style asks for them but the typeface cannot supply them.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class FamilyTypefaceSpan extends TypefaceSpan {
   private final Typeface typeface;

   // Fakes bold and italic where the old style had them but the new typeface lacks them
   private final void applyStyle(Paint paint, Typeface typeface) {
      Typeface oldTypeface = paint.getTypeface();
      int oldStyle = 0;
      if(oldTypeface != null) {
         oldStyle = oldTypeface.getStyle();
      }

      // Keeps only the style bits the old typeface had and the new one lacks; for example, an old
      // BOLD_ITALIC and a new BOLD give ITALIC, so only the skew is faked.
      int fakeStyle = oldStyle & ~typeface.getStyle();
      if((fakeStyle & Typeface.BOLD) != 0) {
         paint.setFakeBoldText(true);
      }

      if((fakeStyle & Typeface.ITALIC) != 0) {
         paint.setTextSkewX(-0.25F);
      }

      paint.setTypeface(typeface);
   }

   @Override
   public void updateDrawState(TextPaint ds) {
      this.applyStyle(ds, this.typeface);
   }

   @Override
   public void updateMeasureState(TextPaint paint) {
      this.applyStyle(paint, this.typeface);
   }

   public FamilyTypefaceSpan(String family, Typeface newType) {
      super(family);
      this.typeface = newType;
   }
}
