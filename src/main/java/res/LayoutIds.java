package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_main_en = R.layout.activity_main_en;
    public static final int toolbar_layout = R.layout.toolbar_layout;
    public static final int activityShowPush = R.layout.activity_show_push;
}
