/*
 * Seek bar listener base that forwards only the new progress value to onProgress and leaves the
 * touch-tracking callbacks empty.
 */
package app.util;

import android.widget.SeekBar;

public abstract class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    public abstract void onProgress(int progress);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is dropped, so programmatic changes also reach onProgress.
        this.onProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
   }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
   }
}
