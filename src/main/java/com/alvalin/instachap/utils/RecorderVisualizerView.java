package com.alvalin.instachap.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Draws recent samples as vertical bars around the middle line, one pixel column per sample,
 * oldest on the left.
 */
public final class RecorderVisualizerView extends View {
    public static final RecorderVisualizerCompanion companion = new RecorderVisualizerCompanion((DefaultConstructorMarker)null);
    private List samples;
    private final Paint paint;
    private int width;
    private float curX;
    private Canvas canvas;
    private int height;
    public Map tags;

    public RecorderVisualizerView( Context context,  AttributeSet attrs) {
         super( context,  attrs);
       tags = (Map)(new LinkedHashMap());
      this.paint = new Paint();
      // -65536 is opaque red (0xFFFF0000).
      this.paint.setColor(-65536);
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
      // The list is only created here, so addSample, onDraw and clearSamples throw before the
      // first layout. A resize discards all samples.
      this.samples = (List) (new ArrayList(this.width / 1));
   }

    @Override
    public void onDraw( Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      int centerY = this.height / 2;
      this.canvas = canvas;
      canvas.save();
      this.curX = 0.0F;
      List sampleList = this.samples;
      Intrinsics.checkNotNull(sampleList);
      Iterator iterator = ((Iterable)sampleList).iterator();

      while(iterator.hasNext()) {
          Object element = iterator.next();
          float sample = ((Number)element).floatValue();
          sample /= 1;
          // The first bar lands at x = 1. The half-height is sample/10; for example, 200 draws
          // from centerY-20 to centerY+20.
          this.curX = this.curX + (float)1;
          float yBar = sample / (float)10;
          float y1 = (float)centerY - yBar;
          float y2 = (float)centerY + yBar;
          canvas.drawLine(this.curX, y2, this.curX, y1, this.paint);
      }

   }

    public final void addSample(float sample) {
      List sampleList = this.samples;
      Intrinsics.checkNotNull(sampleList);
      sampleList.add(sample);
      sampleList = this.samples;
      Intrinsics.checkNotNull(sampleList);
      // Checked after the add, so at most width-1 samples are kept; for example, a width of 300
      // keeps 299.
      if (1 * sampleList.size() >= this.width) {
         sampleList = this.samples;
         Intrinsics.checkNotNull(sampleList);
         sampleList.remove(0);
      }

   }

   public final void clearSamples() {
      List sampleList = this.samples;
      Intrinsics.checkNotNull(sampleList);
      sampleList.clear();
      // The next draw pass shows no bars.
      this.invalidate();
   }

   public static final class RecorderVisualizerCompanion {
         private RecorderVisualizerCompanion() {
        }

        public RecorderVisualizerCompanion(DefaultConstructorMarker defaultConstructorMarker) {
           this();
        }
   }
}
