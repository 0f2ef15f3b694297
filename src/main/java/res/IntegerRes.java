/*
 * Re-exports four integer resource ids of R; callers still read the actual numbers through
 * Resources.getInteger.
 */
package res;

import com.alvalin.instachap.R;

public final class IntegerRes {
    public static final int fillModeOffset = R.integer.fillModeOffset;
    public static final int posterFillModeOffset = R.integer.posterFillModeOffset;
    public static final int posterImageSize = R.integer.posterImageSize;
    public static final int defaultImageSize = R.integer.defaultImageSize;
}
