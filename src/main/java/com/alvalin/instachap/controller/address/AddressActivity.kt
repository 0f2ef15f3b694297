/*
 * Collects a shipping address in a form, validates it and either posts it as a new address or
 * updates an existing one through ShippingManager. onCreate first sets isNonEnglish from the
 * locale, and initFromIntent then picks edit mode. setupViews builds the spinners, listeners and
 * prefill, and every later step reads isNonEnglish, so that order is needed. In non-English mode
 * the form uses a province spinner plus telephone and national ID fields. Otherwise a dial-code
 * spinner sets mobilePrefix and senderMobilePrefix, which buildAddress prepends to the mobile
 * numbers. The submit button runs a validate method, which shows a snackbar for the first failing
 * rule, then buildAddress and the matching API call.
 */
package com.alvalin.instachap.controller.address

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import base.BaseActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.PostTypeActivity
import com.alvalin.instachap.databinding.ActivityAddressBinding
import com.alvalin.instachap.model.AddressResponse
import com.alvalin.instachap.model.CountryCode
import com.alvalin.instachap.model.ShippingAddress
import com.alvalin.instachap.model.api.manager.ShippingManager
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import app.util.ViewUtils

class AddressActivity : BaseActivity() {
    /**
     * Set only in edit mode from the "address" extra; buildAddress reads its id only when
     * isEditMode is true, so add mode never touches this lateinit field.
     */
    private lateinit var address: ShippingAddress
    /**
     * Reassigned on each setupCountrySpinner call, but each spinner keeps the adapter it was
     * given.
     */
    private lateinit var arrayAdapter: ArrayAdapter<String>
    /**
     * Inflated on first access, in setContentView during onCreate, without synchronization.
     */
    private val binding: ActivityAddressBinding by lazy(LazyThreadSafetyMode.NONE, BindingInflater(this))
    /**
     * True whenever the activity was started with any extras at all.
     */
    private var isEditMode = false
    /**
     * Parallel to dialCodeLabels: spinner index i maps to countryCodes[i].
     */
    private var countryCodes = ArrayList<CountryCode>()
    private val dialCodeLabels = ArrayList<String>()
    /**
     * The default is overwritten in onCreate before any view is set up.
     */
    private var isNonEnglish = true
    /**
     * Stays empty in non-English mode and until a dial code is selected.
     */
    private var mobilePrefix = ""
    private var senderMobilePrefix = ""
    /**
     * Comes from the server in loadCurrentAddress; false otherwise.
     */
    private var showNationalId = false
    /**
     * List position from the extras, sent back unchanged on update.
     */
    private var position = 0

    // ─── Validation & Submission ──────────────────────────────────────────────

    private fun validateAndAddAddress() {
        // -1: gift fields valid or not used, 1: missing field, 3: invalid email, 4: invalid mobile
        fun giftFieldsStatus(): Int {
            if (!binding.giftCheckBox.isChecked) return -1
            return when {
                // The sender phone is required only in non-English mode.
                binding.senderNameInput.text.toString().isEmpty() || (isNonEnglish && binding.senderPhoneInput.text.toString().isEmpty()) -> 1
                !AppUtils.isValidEmail(binding.senderEmailInput.text.toString()) -> 3
                // The sender mobile passes when it is exactly 11 characters and AppUtils accepts
                // it as a phone number.
                binding.senderMobileInput.text.toString().length == 11 && AppUtils.isValidPhoneNumber(binding.senderMobileInput.text.toString()) -> -1
                else -> 4
            }
        }

        // Computed once so every branch below compares the same code.
        val giftStatus = giftFieldsStatus()

        // Branches are tested in order and only the first failure is reported; empty name plus bad
        // email shows only the fill-fields message.
        when {
            // Province index 0 counts as nothing chosen.
            binding.nameInput.text.toString().isEmpty() ||
                    (isNonEnglish && binding.spinner.selectedItemPosition == 0) ||
                    binding.cityInput.text.toString().isEmpty() ||
                    binding.addressInput.text.toString().isEmpty() ||
                    (isNonEnglish && binding.telephoneInput.text.toString().isEmpty()) ||
                    giftStatus == 1 -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.fill_star_fields))
            }

            // Postal code is optional: "" passes, and "12345" fails because a non-empty value must
            // be exactly 10 characters.
            binding.postalCodeInput.text.toString().length != POSTAL_CODE_LENGTH && binding.postalCodeInput.text.toString().isNotEmpty() -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.postal_code_verification_error))
            }

            // && binds tighter than ||, so the main email is checked only when gift is unchecked;
            // the sender email reaches here as status 3.
            !AppUtils.isValidEmail(binding.emailInput.text.toString()) && !binding.giftCheckBox.isChecked || giftStatus == 3 -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.email_verification_error))
            }

            // The main mobile is always checked for length and format, gift or not; status 4 adds
            // the sender mobile.
            binding.mobileInput.text.toString().length != PHONE_LENGTH || !AppUtils.isValidPhoneNumber(binding.mobileInput.text.toString()) || giftStatus == 4 -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.mobile_verification_error))
            }

            else -> {
                val nationalIdGift = binding.giftNationalIdInput.text.toString()
                val nationalIdUser = binding.nationalIdInput.text.toString()
                // National ID is optional: only the field matching the gift state is checked, only
                // when non-empty and only in non-English mode.
                val nationalIdInvalid = isNonEnglish && (
                        (nationalIdGift.isNotEmpty() && binding.giftCheckBox.isChecked && !AppUtils.isValidNationalId(nationalIdGift)) ||
                                (nationalIdUser.isNotEmpty() && !binding.giftCheckBox.isChecked && !AppUtils.isValidNationalId(nationalIdUser))
                        )
                if (nationalIdInvalid) {
                    AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.national_id_verification_error))
                } else {
                    submitNewAddress()
                }
            }
        }
    }

    /**
     * Unlike the add path, the mobile is checked by length only.
     */
    private fun validateAndUpdateAddress() {
        // No gift checks here, since setupViews hides the gift section in edit mode.
        when {
            binding.nameInput.text.toString().isEmpty() ||
                    (isNonEnglish && binding.spinner.selectedItemPosition == 0) ||
                    binding.cityInput.text.toString().isEmpty() ||
                    binding.addressInput.text.toString().isEmpty() ||
                    (isNonEnglish && binding.telephoneInput.text.toString().isEmpty()) -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.fill_star_fields))
            }

            binding.postalCodeInput.text.toString().length != POSTAL_CODE_LENGTH && binding.postalCodeInput.text.toString().isNotEmpty() -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.postal_code_verification_error))
            }

            !AppUtils.isValidEmail(binding.emailInput.text.toString()) -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.email_verification_error))
            }

            binding.mobileInput.text.toString().length != PHONE_LENGTH -> {
                AppUtils.showSnackbar(binding.storedAddressTextView, getString(R.string.mobile_verification_error))
            }

            else -> {
                submitAddressUpdate()
            }
        }
    }

    /**
     * Edit mode sends only the core fields plus id; gift, comments, sender and national ID fields
     * are filled only when adding.
     */
    private fun buildAddress(): ShippingAddress {
        return ShippingAddress().apply {
            name = binding.nameInput.text.toString()
            state = binding.spinner.selectedItemPosition // index IS the stored ID
            city = binding.cityInput.text.toString()
            address = binding.addressInput.text.toString()

            // Left at the model default when the field is empty.
            if (binding.postalCodeInput.text.toString().isNotEmpty()) {
                postalCode = binding.postalCodeInput.text.toString()
            }
            if (isNonEnglish) {
                telephone = binding.telephoneInput.text.toString()
            }

            // In English mode prefix "+1" and input "5551234567" give "+15551234567"; non-English
            // sends the input as typed.
            mobile = "${if (isNonEnglish) "" else mobilePrefix}${binding.mobileInput.text}"
            email = binding.emailInput.text.toString()

            // Carries the edited record's id so the update targets it.
            if (isEditMode) this.id = this@AddressActivity.address.id
            if (!isEditMode) {
                comments = binding.commentsInput.text.toString()
                isGift = binding.giftCheckBox.isChecked
                isProcessByWoman = binding.processByWomanCheckBox.isChecked
                isSaved = binding.saveCheckBox.isChecked
                senderName = binding.senderNameInput.text.toString()
                senderMobile = "${if (!isNonEnglish) senderMobilePrefix else ""}${binding.senderMobileInput.text}"
                senderEmail = binding.senderEmailInput.text.toString()

                if (isNonEnglish) {
                    senderPhone = binding.senderPhoneInput.text.toString()
                }
                if (isNonEnglish) {
                    // Uses the same field choice as the national ID validation.
                    nationalId = if (binding.giftCheckBox.isChecked) binding.giftNationalIdInput.text.toString()
                    else binding.nationalIdInput.text.toString()
                }
            }
        }
    }

    // ─── API Calls ────────────────────────────────────────────────────────────

    private fun submitNewAddress() {
        // Body holds the cart code, the locale and the Gson-serialized address.
        val params = JsonObject().apply {
            addProperty("CartCode", AppPreferences.cartCode)
            addProperty("lang", AppPreferences.localeName)
            add("Address", Gson().toJsonTree(buildAddress()))
        }

        // The failure callback acts only on code "501", opening the error screen; other codes
        // produce no feedback here.
        ShippingManager.addShippingAddress(params, { responseString ->
            val addressResponse = Gson().fromJson(responseString, AddressResponse::class.java)
            AppUtils.showToastMessage(addressResponse.message)

            // The response message toast is shown first in every case; either flag moves on to
            // PostTypeActivity with the city, spinner index and full response JSON.
            if (addressResponse.responseOk || addressResponse.shippingTypeOk) {
                startActivity(
                    Intent(this, PostTypeActivity::class.java)
                        .putExtra("city", binding.cityInput.text.toString())
                        .putExtra("province_position", binding.spinner.selectedItemPosition)
                        .putExtra("shipping_extras", Gson().toJson(addressResponse))
                )
            } else {
                AppUtils.showToast(R.string.server_error_message)
            }
        }, { code -> if (code == "501") AppUtils.openErrorScreen(this) })
    }

    /**
     * Runs only for a logged-in user adding an address, to prefill the form.
     */
    private fun loadCurrentAddress() {
        ShippingManager.currentAddress({ responseString ->
            val addr = Gson().fromJson(responseString, ShippingAddress::class.java)
            bindAddressToViews(addr)

            // "== true" makes a null flag count as false.
            showNationalId = addr.showNationalId == true
            // Sections are only revealed here, never hidden.
            if (showNationalId && isNonEnglish) {
                binding.senderSection.visibility = View.VISIBLE
                binding.nationalIdSection.visibility = View.VISIBLE
            }
        }, { code -> if (code == "501") AppUtils.openErrorScreen(this) })
    }

    private fun submitAddressUpdate() {
        val addr = buildAddress()
        val params = JsonObject().apply {
            addProperty("UserCode", AppPreferences.userCode)
            add("Address", Gson().toJsonTree(addr))
        }

        // On success returns result 1234 with the updated address JSON and its list position, then
        // closes.
        ShippingManager.updateAddress(this, params) {
            setResult(1234, Intent(this, AddressListActivity::class.java)
                .putExtra("address", Gson().toJson(addr))
                .putExtra("position", position))
            finish()
        }
    }

    // ─── Intent / Init ────────────────────────────────────────────────────────

    private fun initFromIntent() {
        // Any extras switch to edit mode, so a caller must supply an "address" JSON extra.
        if (intent.extras != null) {
            isEditMode = true
            val addressJson = intent.getStringExtra("address")
            address = Gson().fromJson(addressJson, ShippingAddress::class.java)
            // Defaults to 0 when "position" is absent.
            position = intent.extras!!.getInt("position")
            setupViews()
        } else {
            isEditMode = false
            setupViews()
        }
    }

    private fun setupViews() {
        with(binding) {
            toolbar.titleText.setText(R.string.address_title)
            toolbar.backButton.setOnClickListener { onBackPressed() }

            // The main spinner lists provinces or dial codes by locale; the sender dial-code
            // spinner is filled only in English and disabled otherwise.
            setupCountrySpinner(spinner, false)
            if (!isNonEnglish) setupCountrySpinner(giftSenderCountryCodeSpinner, true)
            ViewUtils.setViewEnabled(giftSenderCountryCodeSpinner, !isNonEnglish)

            mobileLayout.hint = getString(R.string.mobile_hint)

            submitButton.setOnClickListener {
                if (isEditMode) validateAndUpdateAddress() else validateAndAddAddress()
            }

            storedAddressTextView.setOnClickListener {
                // Request code 1 is the one onActivityResult handles.
                startActivityForResult(Intent(this@AddressActivity, AddressListActivity::class.java), 1)
            }

            // Checking gift shows the sender section and swaps the mobile hint; the national ID
            // section shows only when gift is unchecked and the server asked for it.
            giftCheckBox.setOnCheckedChangeListener { _, isChecked ->
                giftSenderSection.visibility = if (isChecked) View.VISIBLE else View.GONE
                if (isNonEnglish) nationalIdSection.visibility = if (isChecked || !showNationalId) View.GONE else View.VISIBLE
                mobileLayout.hint = getString(
                    if (isChecked) R.string.sender_mobile_hint else R.string.mobile_hint
                )
            }

            // Three modes: edit fills from the extra and hides gift and stored-address UI; a guest
            // (empty userCode) has no save or stored addresses; a logged-in user gets the current
            // address loaded.
            if (isEditMode) {
                if (isNonEnglish) nationalIdSection.visibility = View.GONE
                submitButton.text = getString(R.string.update_address_button)
                giftSection.visibility = View.GONE
                selectAddressLayout.visibility = View.GONE
                bindAddressToViews(address)
            } else if (AppPreferences.userCode.isEmpty()) {
                saveCheckBox.visibility = View.GONE
                storedAddressTextView.visibility = View.GONE
            } else {
                loadCurrentAddress()
            }
        }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private fun setupCountrySpinner(spinner: Spinner, isSender: Boolean) {
        // Provinces come from resources; dial codes are parsed from the asset on every call.
        if (isNonEnglish) {
            arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.provinces))
        } else {
            val json = AppUtils.readAssetFile("countries_code.json")
            countryCodes = Gson().fromJson(json, object : TypeToken<ArrayList<CountryCode>>() {}.type)
            dialCodeLabels.clear()
            // Label format is "code (dialCode )", in countryCodes order.
            for (c in countryCodes) dialCodeLabels.add("${c.code} (${c.dialCode} )")
            arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, dialCodeLabels)
        }

        spinner.adapter = arrayAdapter
        spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                // In non-English mode nothing is stored here; the province is read from the
                // spinner when the address is built.
                if (!isNonEnglish) {
                    if (isSender) senderMobilePrefix = countryCodes[position].dialCode
                    else mobilePrefix = countryCodes[position].dialCode
                }
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        }
    }

    /**
     * Shared by edit prefill, the server's current address and an address picked from the stored
     * list.
     */
    private fun bindAddressToViews(addr: ShippingAddress) {
        with(binding) {
            // state is used directly as the spinner index, matching how buildAddress stores it.
            spinner.setSelection(addr.state) // direct ID
            cityInput.setText(addr.city.orEmpty())
            addressInput.setText(addr.address.orEmpty())
            postalCodeInput.setText(addr.postalCode.orEmpty())
            if (isNonEnglish) {
                telephoneInput.setText(addr.telephone.orEmpty())
                nationalIdInput.setText(addr.nationalId.orEmpty())
                senderPhoneInput.setText(addr.senderPhone.orEmpty())
                // One nationalId fills both fields, so whichever the gift state selects is
                // prefilled.
                giftNationalIdInput.setText(addr.nationalId.orEmpty())
            }
            // Set as stored, so any dial prefix stays in the text.
            mobileInput.setText(addr.mobile.orEmpty())
            nameInput.setText(addr.name.orEmpty())
            emailInput.setText(addr.email.orEmpty())
            commentsInput.setText(addr.comments.orEmpty())
            giftCheckBox.isChecked = addr.isGift
            processByWomanCheckBox.isChecked = addr.isProcessByWoman
            saveCheckBox.isChecked = addr.isSaved
            senderNameInput.setText(addr.senderName.orEmpty())
            senderEmailInput.setText(addr.senderEmail.orEmpty())
            senderMobileInput.setText(addr.senderMobile.orEmpty())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any returned data with request 1 refills the form.
        if (requestCode == 1 && data != null) {
            val addr = Gson().fromJson(data.getStringExtra("address"), ShippingAddress::class.java)
            bindAddressToViews(addr)
        }
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView and initFromIntent, which read it.
        isNonEnglish = AppPreferences.localeName != "en"
        setContentView(binding.root)
        initFromIntent()
    }

    companion object {
        private const val POSTAL_CODE_LENGTH = 10
        private const val PHONE_LENGTH = 11
    }
}
