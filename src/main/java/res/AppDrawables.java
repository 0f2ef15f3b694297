/*
 * Collects drawable resource ids from R in one class, so other code refers to them by these names.
 * Each field holds the same int as the R.drawable entry it names and works wherever a drawable
 * resource id is expected.
 */
package res;

import com.alvalin.instachap.R;

public final class AppDrawables {
    public static final int NO_IMAGE = R.drawable.no_image;
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int paymentFailed = R.drawable.payment_failed;
    public static final int paymentSuccess = R.drawable.payment_success;
    public static final int icSearch = R.drawable.ic_search;
    public static final int icClose = R.drawable.ic_close;
    public static final int introFirst = R.drawable.intro_first;
    public static final int introSecond = R.drawable.intro_second;
    public static final int disabledButtonBackground = R.drawable.disabled_button_background;
    public static final int addImage = R.drawable.add_image;
    public static final int ic_cancel = R.drawable.ic_cancel;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int error_image = R.drawable.error_image;
    public static final int indicatorDot = R.drawable.indicator_dot;
    /**
     * The preview and ratio ids come in on/off and locked/unlocked pairs. Each is a separate
     * drawable, so a caller shows a state by picking one of the pair.
     */
    public static final int previewOffIcon = R.drawable.preview_off_icon;
    public static final int previewOnIcon = R.drawable.preview_on_icon;
    public static final int ratioLockedIcon = R.drawable.ratio_locked_icon;
    public static final int ratioUnlockedIcon = R.drawable.ratio_unlocked_icon;
    public static final int suggestion_image_default = R.drawable.suggestion_image_default;
}
