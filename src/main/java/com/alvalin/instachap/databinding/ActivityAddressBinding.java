/*
 * Holds direct references to the views of the address form screen, so the screen reads and writes
 * its fields without repeated lookups. inflate builds the whole view tree. The private constructor
 * then resolves each id once against that tree and stores the result in a final field, and getRoot
 * hands the tree back for display. The toolbar field is a nested binding built from the included
 * layout's root, so its back button and title are reached through it. All fields are fixed at
 * construction and hang off the one root view.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalin.instachap.R;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of layout/activity_address.xml; {@code toolbar} is the included layout/toolbar_back.xml. */
public final class ActivityAddressBinding {
    /**
     * Root of the inflated tree and the value getRoot returns; every other field is a view found
     * beneath it.
     */
    private final View rootView;
    public final ToolbarBackBinding toolbar;
    public final CheckBox giftCheckBox;
    public final CheckBox processByWomanCheckBox;
    public final CheckBox saveCheckBox;
    public final EditText nameInput;
    public final EditText cityInput;
    public final EditText addressInput;
    public final EditText postalCodeInput;
    public final EditText telephoneInput;
    public final EditText mobileInput;
    public final EditText emailInput;
    public final EditText commentsInput;
    public final EditText nationalIdInput;
    public final EditText giftNationalIdInput;
    public final EditText senderNameInput;
    public final EditText senderPhoneInput;
    public final EditText senderEmailInput;
    public final EditText senderMobileInput;
    public final Spinner spinner;
    public final Spinner giftSenderCountryCodeSpinner;
    public final TextView storedAddressTextView;
    public final LinearLayout senderSection;
    public final LinearLayout nationalIdSection;
    public final LinearLayout giftSenderSection;
    public final LinearLayout giftSection;
    public final LinearLayout selectAddressLayout;
    public final TextInputLayout mobileLayout;
    public final Button submitButton;

    /**
     * Lookups run here, once per inflate. findViewById returns null for an id this layout lacks,
     * so such a field stays null and fails only when it is used.
     */
    private ActivityAddressBinding(View rootView) {
        this.rootView = rootView;
        // The include's root carries the id toolbar, and ToolbarBackBinding.bind searches inside
        // it. That view must exist, or the nested lookups throw a NullPointerException.
        this.toolbar = ToolbarBackBinding.bind(rootView.findViewById(R.id.toolbar));
        this.giftCheckBox = rootView.findViewById(R.id.giftCheckBox);
        this.processByWomanCheckBox = rootView.findViewById(R.id.processByWomanCheckBox);
        this.saveCheckBox = rootView.findViewById(R.id.saveCheckBox);
        this.nameInput = rootView.findViewById(R.id.nameInput);
        this.cityInput = rootView.findViewById(R.id.cityInput);
        this.addressInput = rootView.findViewById(R.id.addressInput);
        this.postalCodeInput = rootView.findViewById(R.id.postalCodeInput);
        this.telephoneInput = rootView.findViewById(R.id.telephoneInput);
        this.mobileInput = rootView.findViewById(R.id.mobileInput);
        this.emailInput = rootView.findViewById(R.id.emailInput);
        this.commentsInput = rootView.findViewById(R.id.commentsInput);
        this.nationalIdInput = rootView.findViewById(R.id.nationalIdInput);
        this.giftNationalIdInput = rootView.findViewById(R.id.giftNationalIdInput);
        this.senderNameInput = rootView.findViewById(R.id.senderNameInput);
        this.senderPhoneInput = rootView.findViewById(R.id.senderPhoneInput);
        this.senderEmailInput = rootView.findViewById(R.id.senderEmailInput);
        this.senderMobileInput = rootView.findViewById(R.id.senderMobileInput);
        this.spinner = rootView.findViewById(R.id.spinner);
        this.giftSenderCountryCodeSpinner = rootView.findViewById(R.id.giftSenderCountryCodeSpinner);
        this.storedAddressTextView = rootView.findViewById(R.id.storedAddressTextView);
        this.senderSection = rootView.findViewById(R.id.senderSection);
        this.nationalIdSection = rootView.findViewById(R.id.nationalIdSection);
        this.giftSenderSection = rootView.findViewById(R.id.giftSenderSection);
        this.giftSection = rootView.findViewById(R.id.giftSection);
        this.selectAddressLayout = rootView.findViewById(R.id.selectAddressLayout);
        this.mobileLayout = rootView.findViewById(R.id.mobileLayout);
        this.submitButton = rootView.findViewById(R.id.submitButton);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout_ attributes on the layout's root are not turned into
     * LayoutParams. The container it is later added to supplies them.
     */
    public static ActivityAddressBinding inflate(LayoutInflater inflater) {
        return new ActivityAddressBinding(inflater.inflate(R.layout.activity_address, null, false));
    }
}
