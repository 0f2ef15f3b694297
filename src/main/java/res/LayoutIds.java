package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activityEditor = R.layout.activity_editor;
}
