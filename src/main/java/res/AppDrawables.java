package res;

import com.alvalin.instachap.R;

public final class AppDrawables {
    public static final int addImage = R.drawable.add_image;
    public static final int ic_cancel = R.drawable.ic_cancel;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
}
