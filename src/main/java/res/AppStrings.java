package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int addToCart = R.string.addToCart;
    public static final int unavailable = R.string.unavailable;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int preparingImagesTitle = R.string.preparingImagesTitle;
    public static final int preparingImagesMessage = R.string.preparingImagesMessage;
}
