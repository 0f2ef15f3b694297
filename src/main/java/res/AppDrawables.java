package res;

import com.alvalin.instachap.R;

public final class AppDrawables {
    public static final int disabledButtonBackground = R.drawable.disabled_button_background;
}
