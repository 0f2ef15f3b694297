package res;

import com.alvalin.instachap.R;

public final class ColorRes {
    public static final int sheetBackground = R.color.sheetBackground;
}
