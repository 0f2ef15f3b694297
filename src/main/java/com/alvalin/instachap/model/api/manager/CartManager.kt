/*
 * Wraps the cart and checkout endpoints as one-shot asynchronous requests. Each method takes the
 * shared service from ApiClient, builds one call and enqueues it with ApiClient.objectCallback,
 * handing over the caller's result lambdas. The object holds no state of its own, so calls are
 * independent and can run in any order. When a loading dialog is wanted, it is created from the
 * given Activity before the request is enqueued. That dialog is passed to the callback along with
 * flags for a failure toast and for showing errors carried in the result.
 */
package com.alvalin.instachap.model.api.manager

import android.app.Activity
import com.google.gson.JsonObject
import com.alvalin.instachap.model.Checkout
import com.alvalin.instachap.model.User
import com.alvalin.instachap.model.api.ApiClient
import app.util.AppUtils

object CartManager {

    /**
     * All quantities and flags go to the service as strings and are not parsed here. No failure
     * lambda is given, so only onSuccess reaches the caller.
     */
    fun addCartItem(context: Activity, cartCode: String, productCode: String, itemCount: String, picCount: String, portrait: String, white: String, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.addCartItem(cartCode, productCode, itemCount, picCount, portrait, white)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess))
    }

    fun checkout(context: Activity, checkout: Checkout, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.checkout(checkout)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess, onFail, showResultError = true))
    }

    /**
     * A null cartItemCode is not rejected; it is sent as an empty CartItemCode property.
     */
    fun deleteCartItem(context: Activity, cartItemCode: String?, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val params = JsonObject().also {
            it.addProperty("CartItemCode", cartItemCode ?: "")
        }
        val apiService = ApiClient.apiService
        val call = apiService.deleteCartItem(params)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess, onFail, showResultError = true))
    }

    /**
     * The dialog exists only when showLoading is true and activity is non-null. With showLoading
     * true and activity null, the failure toast flag stays on but no dialog is created.
     */
    fun getCart(showLoading: Boolean, activity: Activity?, jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val loadingDialog = if (showLoading && activity != null) AppUtils.showLoadingDialog(activity) else null
        val apiService = ApiClient.apiService
        val call = apiService.getCart(jsonObject)
        call.enqueue(ApiClient.objectCallback(showLoading, loadingDialog, onSuccess, onFail, showResultError = true))
    }

    /**
     * Unlike the other methods here, the Activity itself is handed to objectCallback instead of a
     * dialog, and it may be null.
     */
    fun getCartCode(user: User, onSuccess: (ApiResult) -> Unit, activity: Activity? = null) {
        val apiService = ApiClient.apiService
        val call = apiService.getCartCode(user)
        call.enqueue(ApiClient.objectCallback(true, onSuccess = onSuccess, activity = activity, showResultError = true))
    }

    /**
     * Failures stay silent here: the toast flag is off, and no dialog or failure lambda is passed.
     */
    fun isCartActive(jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.isCartActive(jsonObject)
        call.enqueue(ApiClient.objectCallback(showFailToast = false, onSuccess = onSuccess))
    }

    fun sendDiscountCode(context: Activity, checkout: Checkout, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.sendDiscountCode(checkout)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess, onFail, showResultError = true))
    }

    /**
     * Result errors are shown unless the caller passes showResultError as false; no dialog is
     * created.
     */
    fun succeed(jsonObject: JsonObject, showResultError: Boolean = true, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.succeed(jsonObject)
        call.enqueue(ApiClient.objectCallback(true, onSuccess = onSuccess, onFail = onFail, showResultError = showResultError))
    }

    fun updateCartDescription(context: Activity, jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.updateCartDescription(jsonObject)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess, onFail, true))
    }

    /**
     * The trailing positional true is the showResultError flag, and the request goes to the
     * service's updateCartItem.
     */
    fun updateCartItemsCount(context: Activity, jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit, onFail: (GeneralError) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.updateCartItem(jsonObject)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(context), onSuccess, onFail, true))
    }

    fun updateCartOwner(jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.updateCartOwner(jsonObject)
        call.enqueue(ApiClient.objectCallback(false, onSuccess = onSuccess))
    }
}
