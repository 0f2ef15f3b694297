package res;

import com.alvalin.instachap.R;

public final class AppDrawables {
    public static final int NO_IMAGE = R.drawable.no_image;
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int paymentFailed = R.drawable.payment_failed;
    public static final int paymentSuccess = R.drawable.payment_success;
}
