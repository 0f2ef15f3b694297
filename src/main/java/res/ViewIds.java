package res;

import com.alvalin.instachap.R;

public final class ViewIds {
    public static final int addressList = R.id.addressList;
    public static final int applyDiscountTextView = R.id.applyDiscountTextView;
    public static final int backButton = R.id.backButton;
    public static final int backImageView = R.id.backImageView;
    public static final int cancelTextView = R.id.cancelTextView;
    public static final int clearImageView = R.id.clearImageView;
    public static final int deliveryTypeRadioGroup = R.id.deliveryTypeRadioGroup;
    public static final int descriptionEditText = R.id.descriptionEditText;
    public static final int discountCheckImageView = R.id.discountCheckImageView;
    public static final int discountCodeEditText = R.id.discountCodeEditText;
    public static final int discountMessageTextView = R.id.discountMessageTextView;
    public static final int fastProcessAlertTextView = R.id.fastProcessAlertTextView;
    public static final int fastProcessDescriptionTextView = R.id.fastProcessDescriptionTextView;
    public static final int fastProcessLayout = R.id.fastProcessLayout;
    public static final int fastProcessRadioGroup = R.id.fastProcessRadioGroup;
    public static final int fastProcessTitleTextView = R.id.fastProcessTitleTextView;
    public static final int footerTextView = R.id.footerTextView;
    public static final int refIdText = R.id.refIdText;
    public static final int returnButton = R.id.returnButton;
    public static final int saveTextView = R.id.saveTextView;
    public static final int statusImage = R.id.statusImage;
    public static final int submitButton = R.id.submitButton;
    public static final int supportLink = R.id.supportLink;
    public static final int titleText = R.id.titleText;
    public static final int toolbarTitle = R.id.toolbarTitle;
    public static final int toolbarTitleTextView = R.id.toolbarTitleTextView;
}
