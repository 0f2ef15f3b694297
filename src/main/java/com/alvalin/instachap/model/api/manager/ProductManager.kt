/*
 * Loads categories and products from the backend, with each method enqueuing one request through
 * ApiClient. The user code is read from AppPreferences at call time.
 */
package com.alvalin.instachap.model.api.manager

import android.app.Activity
import com.google.gson.JsonObject
import com.alvalin.instachap.model.api.ApiClient
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils

object ProductManager {

    fun loadCategories(onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val params = JsonObject().also {
            // The same fixed version literal is also written in loadCategory, so the two must be
            // changed together.
            val appVersion = "android-20805"
            it.addProperty("AppVersion", appVersion)
        }
        val call = apiService.loadCategories(params)
        call.enqueue(ApiClient.objectCallback(false, onSuccess = onSuccess, onFail = onFail))
    }

    /**
     * The failure toast is off and no failure lambda is given, so the caller hears only of
     * success.
     */
    fun loadCategory(activity: Activity, categoryCode: String, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val appVersion = "android-20805"
        val call = apiService.loadCategory(appVersion, categoryCode)
        call.enqueue(ApiClient.objectCallback(showFailToast = false, loadingDialog = AppUtils.showLoadingDialog(activity), onSuccess = onSuccess))
    }

    fun loadProduct(productCode: String?, onSuccess: (ApiResult) -> Unit, enableLoading: Boolean = true) {
        val apiService = ApiClient.apiService
        // A null productCode is sent as an empty string. The dialog comes from the
        // showLoadingDialog overload that takes no Activity.
        val call = apiService.loadProductWithUserCode(productCode ?: "", AppPreferences.userCode)
        // With enableLoading false no dialog is created, though showFailToast stays true.
        call.enqueue(ApiClient.objectCallback(true, loadingDialog = if (enableLoading) AppUtils.showLoadingDialog() else null, onSuccess = onSuccess))
    }

    fun searchProduct(onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.searchProduct()
        // This is the only method here that uses arrayCallback rather than objectCallback.
        call.enqueue(ApiClient.arrayCallback(true, AppUtils.showLoadingDialog(), onSuccess, onFail))
    }
}
