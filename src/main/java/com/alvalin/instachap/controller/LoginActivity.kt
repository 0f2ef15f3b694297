/*
 * Runs phone-number sign-in in three stages chosen by AppPreferences.userLoginState: 0 for
 * entering the mobile, 1 for an existing user's activation code, and 2 for a new user's code with
 * optional reagent code and terms consent. onCreate calls readIntentExtras, which reads the
 * product, caption, images and is_login extras and loads the country list; setupListeners then
 * wires the views. Submitting a mobile calls authenticate, whose NewUser flag picks stage 2 or 1,
 * saves the number with a leading 0 and arms a 121-second resend deadline that startCountdown
 * shows each second. Confirming the code saves the UserCode, and fetchCartCode saves the cart
 * code, adds the passed product unless is_login was given, and finishes with RESULT_OK. The
 * countryCode field is shared by the country dialog, authenticate, confirmCode and the resend
 * request.
 */
package com.alvalin.instachap.controller

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.model.CartCode
import com.alvalin.instachap.model.CountryCode
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.manager.AccountManager
import com.alvalin.instachap.model.api.manager.CartManager
import com.alvalin.instachap.databinding.DialogCountryListBinding
import com.alvalin.instachap.databinding.ItemCountryBinding
import org.json.JSONObject
import res.AppStrings
import res.ColorRes
import res.LayoutIds
import res.ViewIds
import base.BaseActivity
import java.util.Timer
import java.util.TimerTask

class LoginActivity : BaseActivity() {
    /**
     * Drives the once-per-second refresh of the resend label; startCountdown replaces it, and it
     * is cancelled when the deadline passes or the activity is destroyed.
     */
    var timer: Timer? = null
    /**
     * Set only from hasExtra("is_login"), so the extra's value is never read.
     */
    private var isLoginFlow = false
    /**
     * Whole seconds until resend is allowed, recomputed on each timer tick from
     * AppPreferences.activateRemainingTime; zero or below enables the resend link.
     */
    var remainingSeconds = 0L
    /**
     * Read by fetchCartCode after sign-in to decide whether the passed product goes into the cart;
     * false in the is_login flow.
     */
    private var shouldAddToCart = true
    private var imageObjects: ArrayList<ImageObject> = ArrayList()
    private var countries: ArrayList<CountryCode> = ArrayList()
    var product: Product = Product()
    var caption = ""
    /**
     * Dial code sent by authenticate, confirmCode and resendActivation; set to the default entry
     * in setupListeners and replaced by a pick in the country dialog.
     */
    private var countryCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_login)
        // Must follow setContentView, because it ends in setupListeners, which looks up views with
        // findViewById.
        readIntentExtras()
    }

    override fun onDestroy() {
        // The resend countdown ends with the screen.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Sends the firebase token, selected dial code and the mobile as typed (without its leading
     * 0), then passes the response's NewUser boolean to onNewUser. With no network, or when the
     * error callback fires, onNewUser is never called, so the screen stays on the mobile stage.
     */
    private fun authenticate(mobile: String, onNewUser: (Boolean) -> Unit) {
        if (AppUtils.isNetworkAvailable(this)) {
            AccountManager.authenticate(
                this,
                User(AppPreferences.firebaseToken, countryCode, mobile, "", ""),
                { response ->
                    onNewUser(JSONObject(response).getBoolean("NewUser"))
                }, { })
        }
    }

    /**
     * Used by both the login stage, with reagentCode left empty, and the register stage. Mobile
     * comes from preferences, so it already carries the leading 0 added in the get-phone handler.
     * Only error key "501" leads anywhere; any other key leaves the user on code entry.
     */
    private fun confirmCode(code: String, reagentCode: String = "") {
        val requestParams = JsonObject()
        requestParams.addProperty("Mobile", AppPreferences.userMobile)
        requestParams.addProperty("ReagentCode", reagentCode)
        requestParams.addProperty("CountryCode", countryCode)
        requestParams.addProperty("activationCode", code)
        AccountManager.confirmCode(
            this@LoginActivity,
            requestParams,
            { response ->
                val userCode = JSONObject(response).getString("UserCode")
                // Must be saved before fetchCartCode, which builds its User from
                // AppPreferences.userCode.
                AppPreferences.userCode = userCode
                AccountManager.getApiUrls(userCode)
                fetchCartCode()
            }) { key ->
            when (key) {
                "501" -> {
                    AppUtils.openErrorScreen(this@LoginActivity)
                }
            }
        }
    }

    /**
     * Only a success callback is passed, so the activity finishes only after a cart-code response
     * arrives. A null cartCode in that response is stored as an empty string.
     */
    private fun fetchCartCode() {
        val user = User(AppPreferences.firebaseToken, "", "", AppPreferences.userCode, "")
        CartManager.getCartCode(user, { response: String ->
            val cartCode = Gson().fromJson(
                response, CartCode::class.java
            )
            AppPreferences.cartCode = cartCode.cartCode ?: ""
            if (shouldAddToCart) {
                // Adds quantity 1 with the caption and all images, passing imageObjects.size as
                // the image count.
                AppUtils.addToCart(
                    product.code,
                    caption,
                    1,
                    imageObjects.size,
                    this@LoginActivity,
                    imageObjects,
                    product
                )
            }
            // Lets the launching screen tell a completed sign-in from a back press.
            setResult(RESULT_OK)
            finish()
        })
    }

    /**
     * Every extra is optional: without product a default Product() stays, and without images the
     * list stays empty.
     */
    private fun readIntentExtras() {
        imageObjects = ArrayList<ImageObject>()
        if (intent.hasExtra("product")) {
            val productString = intent.getStringExtra("product")
            product = Gson().fromJson<Product>(productString, Product::class.java)
        }
        if (intent.hasExtra("caption")) {
            caption = intent.getStringExtra("caption")!!
        }
        if (intent.hasExtra("images")) {
            val imagesJson = intent.getStringExtra("images")
            // Images arrive as a JSON array string and replace the empty list created above.
            imageObjects = Gson().fromJson(imagesJson, object : TypeToken<List<ImageObject>>() {}.type)
        }
        isLoginFlow = intent.hasExtra("is_login")

        if (isLoginFlow) {
            shouldAddToCart = false
        } else {
            shouldAddToCart = true
            // A user who is already signed in (non-empty userCode) gets the product added here, at
            // start-up; setup still continues below.
            if (AppPreferences.userCode.isNotEmpty()) {
                AppUtils.addToCart(
                    product.code,
                    caption,
                    1,
                    imageObjects.size,
                    this@LoginActivity,
                    imageObjects,
                    product
                )
            }
        }
        val json = AppUtils.readAssetFile("countries_code.json")
        // readAssetFile may return null, and then the country list stays empty.
        if (json != null) {
            countries = Gson().fromJson(json, object : TypeToken<ArrayList<CountryCode>>() {}.type)
        }

        setupListeners()
    }

    /**
     * Keeps the list it is given rather than a copy, and hands the tapped entry to onClicked.
     */
    inner class CountryAdapter(
        private val countryCodes: ArrayList<CountryCode>,
        private val onClicked: (CountryCode) -> Unit
    ) :
        RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
            val binding = ItemCountryBinding.inflate(layoutInflater)
            return CountryViewHolder(binding)
        }

        override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
            holder.bind()
        }

        override fun getItemCount(): Int = countryCodes.size

        inner class CountryViewHolder(private val binding: ItemCountryBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind() {
                // The item is looked up by layoutPosition at bind time, and the click listener
                // captures that item.
                val item = countryCodes[layoutPosition]
                binding.countryName.text = item.name
                binding.root.setOnClickListener {
                    onClicked(item)
                }
            }
        }
    }

    /**
     * Choosing a row dismisses the dialog and updates countryCode and the two text views passed
     * in; closing it without a choice keeps the previous code.
     */
    private fun showCountryDialog(nameTextView: TextView, codeTextView: TextView) {
        val dialog = Dialog(this@LoginActivity)
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogBinding = DialogCountryListBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(dialogBinding.root)

        dialogBinding.countryList.layoutManager = LinearLayoutManager(
            this@LoginActivity
        )
        dialogBinding.countryList.adapter = CountryAdapter(countries) { country ->
            dialog.dismiss()
            countryCode = country.dialCode
            nameTextView.text = country.name
            codeTextView.text = countryCode
        }
        dialogBinding.countryList.addItemDecoration(
            DividerItemDecoration(
                this@LoginActivity, DividerItemDecoration.VERTICAL
            )
        )

        dialog.show()
    }

    /**
     * The shown text is the agreement string followed by the link string, each part with its own
     * span. For example, with a 20-character agreement and a 10-character link, characters 0–20
     * toggle the checkbox and 20–30 open TemporalDataBase.apiStaticLinks.policy in a viewer.
     */
    private fun setupTermsText() {
        val fullText = getString(AppStrings.terms_agreement) + getString(AppStrings.terms_link)
        val spannableString = SpannableString(fullText)

        val termsClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(TemporalDataBase.apiStaticLinks.policy)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = Color.BLUE
            }
        }

        // The agreement length is the boundary between the two spans. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps either span from growing over text inserted at its edges.
        val startTermsIndex = getString(AppStrings.terms_agreement).length
        val termsEndIndex = fullText.length

        spannableString.setSpan(
            termsClickableSpan,
            startTermsIndex,
            termsEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set clickable span to check the checkbox when clicking on the first part of the text (no underline)
        val checkClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                findViewById<CheckBox>(ViewIds.termsCheckBox).isChecked =
                    !findViewById<CheckBox>(ViewIds.termsCheckBox).isChecked
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // Remove underline from text
                ds.color = Color.BLACK
            }
        }

        spannableString.setSpan(
            checkClickableSpan,
            0,
            getString(AppStrings.terms_agreement).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set the spannable text to TextView
        findViewById<AppCompatTextView>(ViewIds.termsTextView).text = spannableString

        // Make the text clickable
        findViewById<AppCompatTextView>(ViewIds.termsTextView).movementMethod =
            LinkMovementMethod.getInstance()
        // Without this, LinkMovementMethod tints the tapped span's background.
        findViewById<AppCompatTextView>(ViewIds.termsTextView).highlightColor = Color.TRANSPARENT
    }

    /**
     * Restores the view state from the stored userLoginState and restarts the countdown from the
     * stored deadline, so a reopened screen resumes the saved stage and timer.
     */
    private fun setupListeners() {
        updateViewState()
        setupTermsText()
        startCountdown()
        // Default country is entry 99 of the bundled list
        countryCode = countries[99].dialCode
        findViewById<AppCompatTextView>(ViewIds.countryNameTextView).text = countries[99].name
        findViewById<AppCompatTextView>(ViewIds.countryCodeTextView).text = countryCode
        // Shows the stored mobile, which was saved with its leading 0.
        findViewById<AppCompatTextView>(ViewIds.mobileNumberTextView).text =
            getString(AppStrings.code_sent_to, AppPreferences.userMobile)
        findViewById<ConstraintLayout>(ViewIds.countryLayout).setOnClickListener {
            showCountryDialog(
                findViewById(ViewIds.countryNameTextView),
                findViewById(ViewIds.countryCodeTextView)
            )
        }

        findViewById<AppCompatTextView>(ViewIds.changeMobileTextView).setOnClickListener {
            // Going back to stage 0 shows mobile entry again; the stored mobile and resend
            // deadline are kept.
            AppPreferences.userLoginState = 0
            updateViewState()
        }
        findViewById<AppCompatTextView>(ViewIds.resendCodeTextView).setOnClickListener {
            // remainingSeconds is written by the timer on the UI thread, so resend works only once
            // the countdown shows zero; the code field is also cleared.
            if (remainingSeconds <= 0) {
                resendActivation(countryCode, AppPreferences.userMobile)
                findViewById<EditText>(ViewIds.activationCodeEditText).setText("")
            }
        }
        findViewById<AppCompatTextView>(ViewIds.callSupportTextView).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", "02100000000", null)
                )
            )
        }
        // Checks run in order: empty code, unchecked terms, then network. confirmCode runs only
        // when all pass, and the reagent code may be empty.
        with(AppUtils) { findViewById<AppCompatButton>(ViewIds.registerButton).setDebouncedClickListener {
            val activationCode: String =
                findViewById<EditText>(ViewIds.activationCodeEditText).getText().toString()
            val reagentCode: String = findViewById<EditText>(ViewIds.reagentCodeEditText).getText().toString()
            when {
                activationCode.isEmpty() -> {
                    AppUtils.showToast(AppStrings.enter_activation_code)
                }

                !findViewById<CheckBox>(ViewIds.termsCheckBox).isChecked -> {
                    AppUtils.showToast(AppStrings.accept_terms_error)
                }

                AppUtils.isNetworkAvailableShowingError(
                    this@LoginActivity, true
                ) -> {
                    confirmCode(activationCode, reagentCode)
                }
            }
        } }

        // Same flow as register, but with no terms check and no reagent code.
        with(AppUtils) { findViewById<AppCompatButton>(ViewIds.loginButton).setDebouncedClickListener {
            val activation: String = findViewById<EditText>(ViewIds.activationCodeEditText).getText().toString()
            when {
                activation.isEmpty() -> {
                    AppUtils.showToast(AppStrings.enter_activation_code)
                }

                AppUtils.isNetworkAvailableShowingError(
                    this@LoginActivity,
                    true
                ) -> {
                    confirmCode(activation)
                }
            }
        } }

        // A rejected number (empty, or starting with 0) only shows a toast and sends nothing.
        with(AppUtils) { findViewById<AppCompatButton>(ViewIds.getPhoneButton).setDebouncedClickListener {
            val mobile: String =
                findViewById<EditText>(ViewIds.mobileEditText).getText().toString()
            when {
                mobile.isEmpty() -> {
                    AppUtils.showToast(AppStrings.enter_mobile)
                }

                // The isEmpty check above means first() always has a character to read here. The
                // number is entered without its leading 0 (it is added when saved), whatever its
                // length, which differs by country.
                mobile.first() == '0' -> {
                    AppUtils.showToast(AppStrings.invalid_mobile)
                }

                AppUtils.isNetworkAvailableShowingError(
                    this@LoginActivity,
                    true
                ) -> {
                    // New users go to stage 2 (register), existing users to stage 1 (login).
                    authenticate(mobile) { isNewUser: Boolean ->
                        AppPreferences.userLoginState =
                            if (isNewUser) 2 else 1
                        // For example, typing 123 stores 0123.
                        AppPreferences.userMobile =
                            "0$mobile"
                        findViewById<AppCompatTextView>(ViewIds.mobileNumberTextView).text =
                            getString(AppStrings.code_sent_to, AppPreferences.userMobile)
                        // Resend becomes available after 121 seconds
                        AppPreferences.activateRemainingTime =
                            System.currentTimeMillis() + 121000
                        startCountdown()
                        updateViewState()
                    }
                }
            }
        } }
    }

    /**
     * Asks for an SMS code for the given dial code and mobile. On success the deadline moves 121 s
     * ahead and the countdown restarts; of the error keys, only "501" is handled.
     */
    private fun resendActivation(dialCode: String, mobile: String) {
        val requestParams = JsonObject()
        requestParams.addProperty("Mobile", mobile)
        requestParams.addProperty("Type", "sms")
        requestParams.addProperty("CountryCode", dialCode)
        AccountManager.resendActivate(
            this,
            requestParams,
            {
                AppPreferences.activateRemainingTime =
                    System.currentTimeMillis() + 121000
                startCountdown()
            },
            { key ->
                when (key) {
                    "501" -> {
                        AppUtils.openErrorScreen(this@LoginActivity)
                    }
                }
            })
    }

    /**
     * Cancels any running timer before making a new one, so two timers never update the label at
     * once. It ticks every 1000 ms, starting at once, on a background Timer thread. If the stored
     * deadline has already passed, the first tick shows the resend text and stops the timer.
     */
    private fun startCountdown() {
        timer?.cancel()
        timer = Timer()

        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Ticks run off the main thread, so view updates and the remainingSeconds write
                // are posted to the UI thread, where the resend click reads them.
                runOnUiThread {
                    // Long division truncates: 1500 ms left gives 1 and 999 ms gives 0, so resend
                    // opens during the deadline's final second.
                    remainingSeconds =
                        (AppPreferences.activateRemainingTime - System.currentTimeMillis()) / 1000

                    findViewById<AppCompatTextView>(ViewIds.resendCodeTextView).apply {
                        setTextColor(
                            if (remainingSeconds <= 0) AppUtils.getColor(ColorRes.resend_active)
                            else AppUtils.getColor(ColorRes.resend_inactive)
                        )
                        text = if (remainingSeconds <= 0) getString(AppStrings.resend_code)
                        else getString(AppStrings.resend_code_countdown, remainingSeconds)
                    }

                    if (remainingSeconds <= 0) {
                        timer?.cancel()
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Each branch sets all four views, so no visibility carries over from the previous stage;
     * stages 1 and 2 also clear the code field. Any other state value leaves the views unchanged.
     */
    private fun updateViewState() {
        when (AppPreferences.userLoginState) {
            0 -> { // add mobile number page
                findViewById<Group>(ViewIds.mobileGroup).visibility = View.VISIBLE
                findViewById<AppCompatButton>(ViewIds.loginButton).visibility = View.GONE
                findViewById<Group>(ViewIds.registerGroup).visibility = View.GONE
                findViewById<Group>(ViewIds.activationGroup).visibility = View.GONE
            }

            1 -> { // login page
                findViewById<EditText>(ViewIds.activationCodeEditText).setText("")
                findViewById<AppCompatButton>(ViewIds.loginButton).visibility = View.VISIBLE
                findViewById<Group>(ViewIds.activationGroup).visibility = View.VISIBLE
                findViewById<Group>(ViewIds.mobileGroup).visibility = View.GONE
                findViewById<Group>(ViewIds.registerGroup).visibility = View.GONE
            }

            2 -> { // register page
                findViewById<EditText>(ViewIds.activationCodeEditText).setText("")
                findViewById<Group>(ViewIds.registerGroup).visibility = View.VISIBLE
                findViewById<Group>(ViewIds.activationGroup).visibility = View.VISIBLE
                findViewById<Group>(ViewIds.mobileGroup).visibility = View.GONE
                findViewById<AppCompatButton>(ViewIds.loginButton).visibility = View.GONE
            }
        }
    }
}
