package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activity_login = R.layout.activity_login;
    public static final int settingsLayout = R.layout.settings_layout;
}
