package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int addressesTitle = R.string.addressesTitle;
    public static final int cartIsEmpty = R.string.cartIsEmpty;
    public static final int cartSummary = R.string.cartSummary;
    public static final int deleteAddressConfirm = R.string.deleteAddressConfirm;
    public static final int deleteCartItemError = R.string.deleteCartItemError;
    public static final int deleteCartItemQuestion = R.string.deleteCartItemQuestion;
    public static final int emptyDescription = R.string.emptyDescription;
    public static final int enter_discount_code = R.string.enter_discount_code;
    public static final int noAddresses = R.string.noAddresses;
    public static final int noPhotosInItem = R.string.noPhotosInItem;
    public static final int orderCountFormat = R.string.orderCountFormat;
    public static final int paymentResultTitle = R.string.paymentResultTitle;
    public static final int photoCountFormat = R.string.photoCountFormat;
    public static final int post_type_title = R.string.post_type_title;
    public static final int refIdFormat = R.string.refIdFormat;
    public static final int select_delivery_type = R.string.select_delivery_type;
    public static final int select_fast_process_option = R.string.select_fast_process_option;
    public static final int totalPriceFormat = R.string.totalPriceFormat;
}
