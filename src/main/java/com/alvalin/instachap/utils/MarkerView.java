/*
 * Provides a focusable image view that turns touches, D-pad keys, focus gains and draws into calls
 * on a MarkerListener. Touch down requests focus and reports the raw x, a move reports a drag, and
 * touch up reports a release. Left and right keys report a step that grows while a key repeats,
 * and any key release resets that growth. The listener is set through setListener and may be null
 * for keys, focus and drawing.
 */
package com.alvalin.instachap.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerView extends AppCompatImageView {
    private MarkerListener listener;
    /**
     * Counts key-down events since the last key-up. Every key raises it, not only the D-pad keys.
     */
    private int keyRepeatCount;

    public MarkerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkNotNull(context);
      // Focusable so the view can receive key events and focus changes.
      this.setFocusable(true);
   }

    @Override
    protected void onDraw( Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.onDraw(canvas);
      if (this.listener != null) {
         // Called after the image is drawn, on every draw pass.
         this.listener.onDrawn();
      }

   }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      // Only gaining focus is reported, and the listener hears it before the superclass handles
      // the change.
      if (gainFocus && this.listener != null) {
         this.listener.onFocus(this);
      }

     super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
   }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // The step grows with the square root of the number of repeated presses.
      ++this.keyRepeatCount;
      // Worked values: a count of 1 gives base 1 and step 1, a count of 6 gives base 4 and step 2,
      // and a count of 16 gives base 9 and step 3.
      int stepBase = 1 + this.keyRepeatCount / 2;
      int step = (int)Math.sqrt(stepBase);
      if (this.listener != null) {
         // A handled D-pad key returns true; other keys, or no listener, fall through to super.
         // The count rises either way.
         switch(keyCode) {
         case KeyEvent.KEYCODE_DPAD_LEFT:
            this.listener.onMoveLeft(this, step);
            return true;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            this.listener.onMoveRight(this, step);
            return true;
         case KeyEvent.KEYCODE_DPAD_CENTER:
            this.listener.onSelect(this);
            return true;
         }
      }

      return super.onKeyDown(keyCode, event);
   }

    @Override
    public boolean onKeyUp(int keyCode,  KeyEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // Any key release resets the count, so the next press moves by 1 again. The listener is told
      // before the superclass handles the key.
      this.keyRepeatCount = 0;
      if (this.listener != null) {
         this.listener.onKeyReleased();
      }

      return super.onKeyUp(keyCode, event);
   }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // These paths require a listener and throw without one. Returning true consumes every touch
      // event.
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         // Requesting focus first can make onFocus fire before onPress when the view was not
         // already focused.
         this.requestFocus();
         MarkerListener currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         // The raw x is in screen coordinates, not relative to this view.
         currentListener.onPress(this, event.getRawX());
         break;
      case MotionEvent.ACTION_UP:
         currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onRelease(this);
         break;
      case MotionEvent.ACTION_MOVE:
         currentListener = this.listener;
         Intrinsics.checkNotNull(currentListener);
         currentListener.onDrag(this, event.getRawX());
      }

      return true;
   }

   public final void setListener( MarkerListener listener) {
      this.listener = listener;
   }

   /**
    * The step passed to onMoveLeft and onMoveRight is always at least 1.
    */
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
