/*
 * Shows the shipping choices for a checkout step and forwards the user's picks to the invoice
 * screen. onCreate reads a JSON AddressResponse from the launching Intent. showShipping builds
 * from it the delivery-type radio buttons, an optional fast-process section, a discount-code field
 * and the submit handler. Radio selections and an accepted discount code are kept in the
 * activity's fields, and proceedToCheckout packs them into a Checkout, serialized with Gson, for
 * FactorActivity. Submission is gated by validateSelection, so deliveryType is read only after a
 * delivery option has been checked.
 */
package com.alvalin.instachap.controller

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import base.BaseActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.alvalin.instachap.controller.factor.FactorActivity
import com.alvalin.instachap.model.AddressResponse
import com.alvalin.instachap.model.Checkout
import com.alvalin.instachap.model.FastProcess
import com.alvalin.instachap.model.api.manager.CartManager
import org.json.JSONException
import org.json.JSONObject
import res.AppStrings
import res.LayoutIds
import res.ViewIds
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils

class PostTypeActivity : BaseActivity() {

    /**
     * Tag of the checked fast-process option; it stays null when the shipping data has no
     * fast-process section.
     */
    private var fastProcessOption:String? = null
    /**
     * Holds a code only after the server accepted it, is empty otherwise, and is sent as-is in the
     * Checkout.
     */
    private var discountCode=""
    /**
     * Assigned only by the delivery radio group's listener; reading it before a delivery option is
     * checked would throw, which validateSelection prevents.
     */
    private lateinit var deliveryType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_post_type)
        findViewById<ImageView>(ViewIds.backImageView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(ViewIds.toolbarTitleTextView).setText(AppStrings.post_type_title)

        loadShippingExtras()
    }

    /**
     * Without extras the activity closes at once; otherwise the payload is a JSON string under
     * shipping_extras that Gson maps to AddressResponse.
     */
    private fun loadShippingExtras() {
        if (intent.extras != null) {
            val extras = intent.extras!!
            val data = extras.getString("shipping_extras")!!
            val shipping = Gson().fromJson(data, AddressResponse::class.java)
            showShipping(shipping)
        } else finish()
    }

    private fun showFastProcess(process: FastProcess) {
        findViewById<LinearLayout>(ViewIds.fastProcessLayout).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.fastProcessAlertTextView).text = process.alert
        findViewById<TextView>(ViewIds.fastProcessTitleTextView).text = process.title
        findViewById<TextView>(ViewIds.fastProcessDescriptionTextView).text = process.description

       populateRadioGroup(
            process.options,
            findViewById(ViewIds.fastProcessRadioGroup)
        ) { fastProcessOption = it }

        // This loop runs after populateRadioGroup has attached the group listener, so checking the
        // preselected button also stores its tag in fastProcessOption. The match ignores case, so
        // tag "True" matches selectedOption "true".
        for (i in 0 until findViewById<RadioGroup>(ViewIds.fastProcessRadioGroup).childCount) {
            val radioButton = findViewById<RadioGroup>(ViewIds.fastProcessRadioGroup).getChildAt(i) as RadioButton
            if(radioButton.tag.toString().equals(process.selectedOption, ignoreCase = true))radioButton.isChecked = true
        }
    }

    private fun validateSelection(shipping: AddressResponse):Boolean{
        // -1 is RadioGroup's value for no checked button.
        if (findViewById<RadioGroup>(ViewIds.deliveryTypeRadioGroup).checkedRadioButtonId == -1){
            AppUtils.showToast(AppStrings.select_delivery_type)
            return false
        }
        // The fast-process choice is required only when the shipping data includes that section.
        if (shipping.fastProcess!=null && findViewById<RadioGroup>(ViewIds.fastProcessRadioGroup).checkedRadioButtonId == -1){
            AppUtils.showToast(AppStrings.select_fast_process_option)
            return false
        }
        return true
    }

    /**
     * The fast-process flag is true only when the selected tag equals "true" in any letter case; a
     * null or any other tag gives false.
     */
    private fun proceedToCheckout(){
        val checkout = Checkout(
            AppPreferences.getUserCode(),
            AppPreferences.getCartCode(),
            discountCode,
            deliveryType,
            fastProcessOption?.lowercase() == "true"
        )
        startActivity(
            Intent(this, FactorActivity::class.java)
                .putExtra("checkout_extras", Gson().toJson(checkout))
        )
    }

    private fun applyDiscountCode() {
        // This request carries only the user, the cart and the typed code; delivery type and
        // fast-process are null.
        val checkout = Checkout(
            AppPreferences.getUserCode(),
            AppPreferences.getCartCode(),
            findViewById<AppCompatEditText>(ViewIds.discountCodeEditText).text.toString(), null, null
        )
        // On success the input field and apply button are hidden, the server's Message field is
        // shown, and the typed code is kept for checkout; on failure any earlier accepted code is
        // cleared.
        CartManager.sendDiscountCode(
            this, checkout,
            onSuccess = {
                findViewById<ImageView>(ViewIds.discountCheckImageView).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.discountMessageTextView).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(ViewIds.discountCodeEditText).visibility = View.GONE
                findViewById<TextView>(ViewIds.applyDiscountTextView).visibility = View.GONE
                findViewById<TextView>(ViewIds.discountMessageTextView).text = JSONObject(it).getString("Message")
                discountCode = findViewById<AppCompatEditText>(ViewIds.discountCodeEditText).text.toString()
            },
            onFail = {
                discountCode = ""
            })
    }

    private fun showShipping(shipping: AddressResponse) {
        // The footer arrives with literal backslash-n sequences, which are turned into real line
        // breaks.
        findViewById<TextView>(ViewIds.footerTextView).text = shipping.footer.replace("\\n", "\n")
        // Delivery options come from the Types object inside shippingType.
        populateRadioGroup(
            shipping.shippingType.getAsJsonObject("Types"),
            findViewById(ViewIds.deliveryTypeRadioGroup)
        ) { deliveryType = it }
        if (shipping.fastProcess != null) showFastProcess(shipping.fastProcess!!)

        findViewById<TextView>(ViewIds.applyDiscountTextView).setOnClickListener {
            // An empty field shows a prompt instead of sending a request.
            if (findViewById<AppCompatEditText>(ViewIds.discountCodeEditText).text.toString().isEmpty())
                AppUtils.showToast(AppStrings.enter_discount_code)
            else applyDiscountCode()
        }

        findViewById<Button>(ViewIds.submitButton).setOnClickListener {
            if (validateSelection(shipping)) {
                proceedToCheckout()
            }
        }
    }

    /**
     * Builds one RadioButton per key of options, with the value as the label and the key as the
     * tag, then passes each selection's tag to onSelect.
     */
    private fun populateRadioGroup(
        options: JsonObject,
        container: RadioGroup,
        onSelect: (String) -> Unit
    ) {
        try {
            // The Gson object is reparsed as an org.json JSONObject so its keys can be iterated; a
            // parse failure is logged and leaves any buttons already added in place.
            val json = JSONObject(options.toString())
            json.keys().forEach {

                val radioButton = RadioButton(this).apply {
                    text = json.getString(it)
                    tag = it
                    typeface = AppUtils.loadFont(this@PostTypeActivity)
                    layoutParams = RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                // RadioGroup gives an id to each added child that lacks one, and the listener
                // below uses that id to find the checked button.
                container.addView(radioButton)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The listener is attached even if parsing failed; it looks the button up by id through
        // the activity and passes its tag, not its label.
        container.setOnCheckedChangeListener { _, id ->
            onSelect(findViewById<RadioButton>(id).tag.toString())
        }
    }
}
