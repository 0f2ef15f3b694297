package res;

import com.alvalin.instachap.R;

public final class ColorRes {
    public static final int resend_active = R.color.resend_active;
    public static final int resend_inactive = R.color.resend_inactive;
    public static final int buttonHighlight = R.color.buttonHighlight;
    public static final int buttonMuted = R.color.buttonMuted;
    public static final int indicatorActive = R.color.indicatorActive;
    public static final int indicatorInactive = R.color.indicatorInactive;
    public static final int old_price = R.color.old_price;
}
