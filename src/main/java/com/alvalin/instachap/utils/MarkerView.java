package com.alvalin.instachap.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Focusable image that forwards focus, key, touch and draw events to a single MarkerListener.
 */
public final class MarkerView extends AppCompatImageView {
    public Map tags;
    private MarkerListener listener;
    private int keyRepeatCount;

    public MarkerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      tags = (Map) new LinkedHashMap();
      Intrinsics.checkNotNull(context);
      // Without focus the view would receive no key events and no onFocusChanged calls.
      this.setFocusable(true);
      this.keyRepeatCount = 0;
      this.listener = null;
   }

    @Override
    protected void onDraw( Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.onDraw(canvas);
      if (this.listener != null) {
         MarkerListener currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onDrawn();
      }

   }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      // Reports only when focus is gained, and before the base class handles the change.
      if (gainFocus && this.listener != null) {
         MarkerListener currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onFocus(this);
      }

     super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // The step grows with the square root of the number of repeated presses.
      ++this.keyRepeatCount;
      byte base = 1;
      // Integer math, for example: press 1 gives sqrt(1) = 1; press 6 gives sqrt(1+3) = 2; press
      // 16 gives sqrt(1+8) = 3.
      int stepBase = base + this.keyRepeatCount / 2;
      int step = (int)Math.sqrt((double)stepBase);
      if (this.listener != null) {
         // 21, 22 and 23 are the D-pad left, right and center key codes. A handled key returns
         // true; other keys, or no listener, fall through to super. The count rises either way.
         switch(keyCode) {
         case 21:
            MarkerListener currentListener = this.listener;
            Intrinsics.checkNotNull(currentListener);
            currentListener.onMoveLeft(this, step);
            return true;
         case 22:
            currentListener = this.listener;
            Intrinsics.checkNotNull(currentListener);
            currentListener.onMoveRight(this, step);
            return true;
         case 23:
            currentListener = this.listener;
            Intrinsics.checkNotNull(currentListener);
            currentListener.onSelect(this);
            return true;
         }
      }

      return super.onKeyDown(keyCode, event);
   }

    @Override
    public boolean onKeyUp(int keyCode,  KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // Resetting on any key release makes the next press start again at step 1.
      this.keyRepeatCount = 0;
      if (this.listener != null) {
         MarkerListener currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onKeyReleased();
      }

      return super.onKeyUp(keyCode, event);
   }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. These paths require a listener and
      // throw without one. Returning true consumes every touch event.
      switch(event.getAction()) {
      case 0:
         // A touched marker also takes focus, so later D-pad keys go to it.
         this.requestFocus();
         MarkerListener currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         // Raw X is a screen coordinate, so it does not shift when the view itself moves under the
         // finger.
         currentListener.onPress(this, event.getRawX());
         break;
      case 1:
         currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onRelease(this);
         break;
      case 2:
         currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onDrag(this, event.getRawX());
      }

      return true;
   }

   /**
    * Null is accepted; touches then throw until a listener is set again.
    */
   public final void setListener( MarkerListener listener) {
      this.listener = listener;
   }

   public interface MarkerListener {
      void onMoveLeft( MarkerView marker, int step);

      void onMoveRight( MarkerView marker, int step);

      void onPress( MarkerView marker, float x);

      void onDrag( MarkerView marker, float x);

      void onRelease( MarkerView marker);

      void onFocus( MarkerView marker);

      void onSelect( MarkerView marker);

      void onKeyReleased();

      void onDrawn();
   }
}
