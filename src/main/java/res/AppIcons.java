package res;

import com.alvalin.instachap.R;

public final class AppIcons {
    public static final int notification = R.drawable.ic_notification;
}
