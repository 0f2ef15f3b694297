/*
 * Span that sets a fixed typeface for both drawing and measuring, so text width is computed with
 * the same face it is drawn in; unlike FamilyTypefaceSpan, it fakes no bold or italic.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TypefaceMetricSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    /**
     * Stateless shared helper; its method is private but reachable from the enclosing class.
     */
    public static final TypefaceMetricSpan.Helper instance = new TypefaceMetricSpan.Helper();

    public TypefaceMetricSpan(Typeface typeface) {
        super();
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        instance.applyTypeface(ds, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        instance.applyTypeface(paint, this.typeface);
    }

    public static final class Helper {
        private final void applyTypeface(Paint paint, Typeface typeface) {
            paint.setTypeface(typeface);
        }

        private Helper() {
        }
    }
}
