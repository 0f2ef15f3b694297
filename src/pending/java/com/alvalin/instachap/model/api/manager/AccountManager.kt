package com.alvalin.instachap.model.api.manager

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.model.ApiStaticLink
import com.alvalin.instachap.model.ApiUrl
import com.alvalin.instachap.model.TemporalDataBase
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.ApiClient
import com.alvalin.instachap.model.api.ApiClient.arrayCallback
import com.alvalin.instachap.model.api.ApiClient.objectCallback
import app.util.AppPreferences
import app.util.AppUtils

/**
 * Every call here is enqueued asynchronously, so callbacks run only after the reply arrives.
 */
object AccountManager {

    fun getFreeCredit(body: JsonObject, onSuccess: (String) -> Unit) {
        ApiClient.getApiService().getCredit(body)
            .enqueue(objectCallback(false, onSuccess = onSuccess))
    }

    private fun loadUrls(userCode: String, onSuccess: (String) -> Unit) {
        ApiClient.getApiService().loadUrls(userCode)
            .enqueue(arrayCallback(false, onSuccess = onSuccess))
    }

    fun authenticate(
        context: Activity,
        user: User,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        ApiClient.getApiService().authenticate(user)
            .enqueue(
                objectCallback(
                    true,
                    AppUtils.progressDialog(context),
                    onSuccess,
                    onFail
                )
            )
    }

    fun checkBaseUrl(onEnd: (String) -> Unit) {
        // Both outcomes end the check with the server's reply text
        ApiClient.getApiServiceNotSecure().checkBaseUrl()
            .enqueue(
                objectCallback(
                    false,
                    onSuccess = { onEnd(it) },
                    onFail = { onEnd(it) },
                    checkError = true
                )
            )
    }

    /**
     * No onSuccess is passed; the reply is handed to objectCallback with the activity and error
     * checking on.
     */
    fun checkVersion(activity: Activity) {
        ApiClient.getApiService().checkVersion(
            JsonObject().apply {
                addProperty("IId", AppPreferences.getFirebaseToken())
                addProperty("OS", "Android")
                // Keep this in step with the version values hard-coded in ApiService.
                addProperty("AppVersion", "android-20805")
                addProperty("mobile", AppPreferences.getUserMobile())
            }
        ).enqueue(objectCallback(false, checkError = true, onActivity = activity))
    }

    fun confirmCode(
        context: Activity,
        jsonObject: JsonObject,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        ApiClient.getApiService().confirmCode(jsonObject)
            .enqueue(
                objectCallback(
                    false,
                    onDialog = AppUtils.progressDialog(context),
                    onSuccess = onSuccess,
                    onFail = onFail,
                    checkError = true
                )
            )
    }

    /**
     * Each call replaces apiStaticLinks as a whole; a name missing from the reply leaves that link
     * as an empty string.
     */
    fun getApiUrls(userCode: String){
        loadUrls(userCode) {
            Gson().fromJson<List<ApiUrl>>(it, object : TypeToken<List<ApiUrl>>() {}.type)
                .run {
                    // Names must match the server's keys exactly as spelled here, or the link
                    // stays empty.
                    TemporalDataBase.apiStaticLinks = ApiStaticLink(
                        ads = find { it.name == "ADS_URL" }?.url.orEmpty(),
                        files = find { it.name == "PORFILE_URL" }?.url.orEmpty(),
                        policy = find { it.name == "POLICY_URL" }?.url.orEmpty(),
                        webLogin = find { it.name == "LOGIN_WEB_URL" }?.url.orEmpty()
                    )
                }
        }
    }
    fun loadMenu(body:JsonObject,onSuccess: (String) -> Unit){
        ApiClient.getApiService().loadMenu(body).enqueue(objectCallback(false, onSuccess = onSuccess))
    }

    fun resendActivate(
        context: Activity,
        jsonObject: JsonObject,
        onSuccess: (String) -> Unit,
        onFail: (String) -> Unit
    ) {
        ApiClient.getApiService().resendActivate(jsonObject)
            .enqueue(
                objectCallback(
                    false,
                    onDialog = AppUtils.progressDialog(context),
                    onSuccess = onSuccess,
                    onFail = onFail,
                    checkError = true
                )
            )
    }

    /**
     * isShare picks the share endpoint; false asks for the referral link with the same body and
     * callback.
     */
    fun share(isShare:Boolean,body:JsonObject, onSuccess: (String) -> Unit){
        val apiService = ApiClient.getApiService()
        (if(isShare) apiService.share(body) else apiService.reagentLink(body))
            .enqueue(objectCallback(true,onSuccess = onSuccess))
    }
}
