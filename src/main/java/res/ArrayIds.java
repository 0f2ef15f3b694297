/*
 * Re-exports six array resource ids of the app's R class as int constants; each value is an id, so
 * a caller still loads the array through Resources.
 */
package res;

import com.alvalin.instachap.R;

public final class ArrayIds {
    public static final int filterNames = R.array.filterNames;
    public static final int specialFrameTitles = R.array.specialFrameTitles;
    public static final int frameTitles = R.array.frameTitles;
    public static final int simiFrameIcons = R.array.simiFrameIcons;
    public static final int calendarShFrameIcons = R.array.calendarShFrameIcons;
    public static final int frameIcons = R.array.frameIcons;
}
