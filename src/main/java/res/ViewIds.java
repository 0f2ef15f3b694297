package res;

import com.alvalin.instachap.R;

public final class ViewIds {
    public static final int termsCheckBox = R.id.termsCheckBox;
    public static final int termsTextView = R.id.termsTextView;
    public static final int countryNameTextView = R.id.countryNameTextView;
    public static final int countryCodeTextView = R.id.countryCodeTextView;
    public static final int mobileNumberTextView = R.id.mobileNumberTextView;
    public static final int countryLayout = R.id.countryLayout;
    public static final int changeMobileTextView = R.id.changeMobileTextView;
    public static final int resendCodeTextView = R.id.resendCodeTextView;
    public static final int activationCodeEditText = R.id.activationCodeEditText;
    public static final int callSupportTextView = R.id.callSupportTextView;
    public static final int registerButton = R.id.registerButton;
    public static final int reagentCodeEditText = R.id.reagentCodeEditText;
    public static final int loginButton = R.id.loginButton;
    public static final int getPhoneButton = R.id.getPhoneButton;
    public static final int mobileEditText = R.id.mobileEditText;
    public static final int mobileGroup = R.id.mobileGroup;
    public static final int registerGroup = R.id.registerGroup;
    public static final int activationGroup = R.id.activationGroup;
    public static final int backButton = R.id.backButton;
    public static final int titleText = R.id.titleText;
    public static final int progressBar = R.id.progressBar;
    public static final int currencyListView = R.id.currencyListView;
    public static final int languageListView = R.id.languageListView;
    public static final int saveButton = R.id.saveButton;
}
