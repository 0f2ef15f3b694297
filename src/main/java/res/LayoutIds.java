package res;

import com.alvalin.instachap.R;

public final class LayoutIds {
    public static final int activityAddressList = R.layout.activity_address_list;
    public static final int activityAfterPay = R.layout.activity_after_pay;
    public static final int activity_post_type = R.layout.activity_post_type;
    public static final int dialogCartDescription = R.layout.dialog_cart_description;
}
