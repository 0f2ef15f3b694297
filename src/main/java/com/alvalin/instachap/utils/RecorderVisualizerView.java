/*
 * Draws recent sample values as vertical red bars, one per pixel column, centered on the view's
 * middle row. Callers push values with addSample and wipe them with clearSamples. The list is
 * created in onSizeChanged, so neither method nor a draw can run before the first size change.
 */
package com.alvalin.instachap.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecorderVisualizerView extends View {
    private List<Float> samples;
    private final Paint paint;
    private int width;
    /**
     * After each onDraw this holds the x of the last bar, which equals the number of samples
     * drawn.
     */
    private float curX;
    private Canvas canvas;
    private int height;

    public RecorderVisualizerView( Context context,  AttributeSet attrs) {
         super( context,  attrs);
      this.paint = new Paint();
      this.paint.setColor(Color.RED);
      this.paint.setStrokeWidth(1.0F);
   }

   public final float getCurX() {
      return this.curX;
   }

   public final void setCurX(float curX) {
      this.curX = curX;
   }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      this.width = w;
      this.height = h;
      // A resize starts a new empty list, which drops all earlier samples.
      this.samples = new ArrayList<>(this.width);
   }

    @Override
    public void onDraw( Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      int centerY = this.height / 2;
      this.canvas = canvas;
      canvas.save();
      // Reset on each pass so bars start at x = 1 and move one pixel per sample.
      this.curX = 0.0F;
      for (float sample : this.samples) {
          this.curX = this.curX + 1;
          // Half of the bar's height is a tenth of the sample. With height 200, a sample of 400
          // draws from y = 140 to y = 60.
          float yBar = sample / 10;
          float y1 = (float)centerY - yBar;
          float y2 = (float)centerY + yBar;
          canvas.drawLine(this.curX, y2, this.curX, y1, this.paint);
      }

   }

    public final void addSample(float sample) {
      this.samples.add(sample);
      // Adding before trimming keeps at most width minus one samples: with width 300, the 300th
      // add brings the size to 300 and the oldest is removed, leaving 299. No invalidate is called
      // here, so the new bar shows on the next draw.
      if (this.samples.size() >= this.width) {
         this.samples.remove(0);
      }

   }

   public final void clearSamples() {
      this.samples.clear();
      // The next draw pass shows no bars.
      this.invalidate();
   }
}
