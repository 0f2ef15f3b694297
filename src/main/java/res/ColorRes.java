package res;

import com.alvalin.instachap.R;

public final class ColorRes {
    public static final int resend_active = R.color.resend_active;
    public static final int resend_inactive = R.color.resend_inactive;
}
