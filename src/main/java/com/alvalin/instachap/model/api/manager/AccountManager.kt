/*
 * Wraps account-related ApiService calls so that screens pass a body and String callbacks instead
 * of handling Retrofit directly. Each method enqueues its request asynchronously and returns at
 * once, and the reply reaches the callbacks built by ApiClient.objectCallback or arrayCallback.
 * Methods that take an Activity get a progress dialog from AppUtils before enqueueing and hand it
 * to the callback. getApiUrls chains the private loadUrls call with parsing and stores the result
 * in TemporalDataBase.
 */
package com.alvalin.instachap.model.api.manager

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.model.ApiStaticLink
import com.alvalin.instachap.model.ApiUrl
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.ApiClient
import com.alvalin.instachap.model.api.ApiClient.arrayCallback
import com.alvalin.instachap.model.api.ApiClient.objectCallback
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils

object AccountManager {

    /**
     * The body is forwarded unchanged, and only a success handler is given.
     */
    fun getFreeCredit(body: JsonObject, onSuccess: (String) -> Unit) {
        ApiClient.apiService.getCredit(body)
            .enqueue(objectCallback(false, onSuccess = onSuccess))
    }

    /**
     * Relies on the interface's default device value and is reached only through getApiUrls.
     */
    private fun loadUrls(userCode: String, onSuccess: (String) -> Unit) {
        ApiClient.apiService.loadUrls(userCode)
            .enqueue(arrayCallback(false, onSuccess = onSuccess))
    }

    /**
     * AppUtils.showProgressDialog(context) runs while the arguments are evaluated, so the dialog
     * exists before the request is enqueued.
     */
    fun authenticate(
        context: Activity,
        user: User,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        ApiClient.apiService.authenticate(user)
            .enqueue(
                objectCallback(
                    true,
                    AppUtils.showProgressDialog(context),
                    onSuccess,
                    onFail
                )
            )
    }

    /**
     * Because both outcomes call onEnd, the caller can tell success from failure only by the text
     * it receives.
     */
    fun checkBaseUrl(onEnd: (String) -> Unit) {
        // Both outcomes end the check with the server's reply text
        ApiClient.apiServiceNotSecure.checkBaseUrl()
            .enqueue(
                objectCallback(
                    false,
                    onSuccess = { onEnd(it) },
                    onFail = { onEnd(it) },
                    showResultError = true
                )
            )
    }

    /**
     * No success handler is passed, so the reply is handled only by objectCallback with the given
     * activity.
     */
    fun checkVersion(activity: Activity) {
        ApiClient.apiService.checkVersion(
            JsonObject().apply {
                // The body sends the stored Firebase token, a fixed OS and version string, and the
                // saved mobile number.
                addProperty("IId", AppPreferences.getFirebaseToken())
                addProperty("OS", "Android")
                addProperty("AppVersion", "android-20805")
                addProperty("mobile", AppPreferences.getUserMobile())
            }
        ).enqueue(objectCallback(false, showResultError = true, activity = activity))
    }

    fun confirmCode(
        context: Activity,
        jsonObject: JsonObject,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        ApiClient.apiService.confirmCode(jsonObject)
            .enqueue(
                objectCallback(
                    false,
                    loadingDialog = AppUtils.showProgressDialog(context),
                    onSuccess = onSuccess,
                    onFail = onFail,
                    showResultError = true
                )
            )
    }

    fun getApiUrls(userCode: String){
        loadUrls(userCode) {
            // The TypeToken keeps the List<ApiUrl> element type, which erasure would otherwise
            // lose, so Gson builds ApiUrl objects. For each name the first matching entry wins, a
            // missing name becomes an empty string, and the four values go to ApiStaticLink in the
            // order ads, PORFILE, policy, login web.
            Gson().fromJson<List<ApiUrl>>(it, object : TypeToken<List<ApiUrl>>() {}.type)
                .run {
                    TemporalDataBase.apiStaticLinks = ApiStaticLink(
                        find { it.name == "ADS_URL" }?.url.orEmpty(),
                        find { it.name == "PORFILE_URL" }?.url.orEmpty(),
                        find { it.name == "POLICY_URL" }?.url.orEmpty(),
                        find { it.name == "LOGIN_WEB_URL" }?.url.orEmpty()
                    )
                }
        }
    }
    fun loadMenu(body:JsonObject,onSuccess: (String) -> Unit){
        ApiClient.apiService.loadMenu(body).enqueue(objectCallback(false, onSuccess = onSuccess))
    }

    /**
     * Follows the same dialog and error-display setup as confirmCode.
     */
    fun resendActivate(
        context: Activity,
        jsonObject: JsonObject,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        ApiClient.apiService.resendActivate(jsonObject)
            .enqueue(
                objectCallback(
                    false,
                    loadingDialog = AppUtils.showProgressDialog(context),
                    onSuccess = onSuccess,
                    onFail = onFail,
                    showResultError = true
                )
            )
    }

    /**
     * isShare picks the endpoint, so true posts the body to shareApp and false posts the same body
     * to getReagentLink.
     */
    fun share(isShare:Boolean,body:JsonObject, onSuccess: (String) -> Unit){
        val apiService = ApiClient.apiService
        (if(isShare) apiService.share(body) else apiService.reagentLink(body))
            .enqueue(objectCallback(true,onSuccess = onSuccess))
    }
}
