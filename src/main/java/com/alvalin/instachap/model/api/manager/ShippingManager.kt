/*
 * Manages the user's shipping addresses, with each method enqueuing one request via ApiClient's
 * service. Two methods build their own body from a code stored in AppPreferences and read at call
 * time. The others send the caller's JsonObject unchanged.
 */
package com.alvalin.instachap.model.api.manager

import android.app.Activity
import com.google.gson.JsonObject
import com.alvalin.instachap.model.api.ApiClient
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils

object ShippingManager {

    fun addShippingAddress(jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.addShippingAddress(jsonObject)
        // No dialog is passed although showFailToast is true; result errors are surfaced to the user.
        call.enqueue(ApiClient.objectCallback(true, onSuccess = onSuccess, onFail = onFail, showResultError = true))
    }

    /**
     * The address is looked up by the stored cart code, so it follows whichever cart
     * AppPreferences holds when this runs. No dialog is shown.
     */
    fun currentAddress(onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val params = JsonObject().also {
            it.addProperty("CartCode", AppPreferences.cartCode)
        }
        val apiService = ApiClient.apiService
        val call = apiService.currentAddress(params)
        call.enqueue(ApiClient.objectCallback(true, onSuccess = onSuccess, onFail = onFail))
    }

    /**
     * Unlike updateAddress, result errors are not flagged for display here, and no failure lambda
     * is given.
     */
    fun deleteAddress(context: Activity, jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.deleteAddress(jsonObject)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess))
    }

    fun updateAddress(context: Activity, jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.updateAddress(jsonObject)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess, showResultError = true))
    }

    /**
     * Addresses are listed by the stored user code rather than by cart, in contrast to
     * currentAddress.
     */
    fun userAddress(activity: Activity, onSuccess: (ApiResult) -> Unit) {
        val params = JsonObject().also {
            it.addProperty("UserCode", AppPreferences.userCode)
        }
        val apiService = ApiClient.apiService
        val call = apiService.userAddress(params)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(activity), onSuccess))
    }
}
