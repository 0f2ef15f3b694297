package res;

import com.alvalin.instachap.R;

public final class AppDrawables {
    public static final int imagePlaceholder = R.drawable.image_placeholder;
}
