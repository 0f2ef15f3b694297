package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activityProduct = R.layout.activity_product;
    public static final int fragmentInstagram = R.layout.fragment_instagram;
}
