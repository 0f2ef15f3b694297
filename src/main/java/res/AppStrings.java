package res;

import com.alvalin.instachap.R;

public final class AppStrings {
    public static final int terms_agreement = R.string.terms_agreement;
    public static final int terms_link = R.string.terms_link;
    public static final int code_sent_to = R.string.code_sent_to;
    public static final int enter_activation_code = R.string.enter_activation_code;
    public static final int accept_terms_error = R.string.accept_terms_error;
    public static final int enter_mobile = R.string.enter_mobile;
    public static final int invalid_mobile = R.string.invalid_mobile;
    public static final int resend_code = R.string.resend_code;
    public static final int resend_code_countdown = R.string.resend_code_countdown;
    public static final int shareTitle = R.string.shareTitle;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int l_order_code = R.string.l_order_code;
    public static final int text_total_amount = R.string.text_total_amount;
    public static final int text_shipping_fee = R.string.text_shipping_fee;
    public static final int text_discount = R.string.text_discount;
    public static final int text_final_payment = R.string.text_final_payment;
    public static final int text_used_credit = R.string.text_used_credit;
    public static final int text_additional_tax = R.string.text_additional_tax;
    public static final int text_balance = R.string.text_balance;
    public static final int text_shipping_method = R.string.text_shipping_method;
    public static final int l_state = R.string.l_state;
    public static final int l_code_track = R.string.l_code_track;
    public static final int text_order_note = R.string.text_order_note;
    public static final int free = R.string.free;
    public static final int reference_code_copied = R.string.reference_code_copied;
}
