/*
 * Sends settings, error-log and order-tracking requests; the tracking request is keyed by the
 * stored user code.
 */
package com.alvalin.instachap.model.api.manager

import com.google.gson.JsonObject
import com.alvalin.instachap.model.api.ApiClient
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils

object SupportManager {

    fun getSettingsValue(onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.loadSettingsValues()
        // showFailToast is true, but no dialog is passed.
        call.enqueue(ApiClient.objectCallback(showFailToast = true, onSuccess = onSuccess))
    }

    /**
     * Fire-and-forget: there is no success or failure lambda and the toast is off, so the caller
     * learns nothing of the outcome.
     */
    fun logError(jsonObject: JsonObject) {
        val apiService = ApiClient.apiService
        val call = apiService.logError(jsonObject)
        call.enqueue(ApiClient.objectCallback(false, showResultError = true))
    }

    fun trackOrder(onSuccess: (ApiResult) -> Unit) {
        // The user code is read from AppPreferences at the moment the call is made.
        val params = JsonObject().also {
            it.addProperty("UserCode", AppPreferences.userCode)
        }
        val apiService = ApiClient.apiService
        val call = apiService.trackOrder(params)
        // The dialog comes from the overload that takes no Activity.
        call.enqueue(ApiClient.objectCallback(showFailToast = true, loadingDialog = AppUtils.showLoadingDialog(), onSuccess = onSuccess))
    }
}
