/*
 * Callback that receives a single boolean result from an operation.
 */
package app.util;

public interface BooleanCallback {
   void onResult(boolean result);
}
