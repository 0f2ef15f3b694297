package com.alvalin.instachap.model.api.manager

import android.app.Activity
import com.alvalin.instachap.model.api.ApiClient
import app.util.AppUtils

object InstagramManager {

    fun getInstagramImages(activity: Activity, accessToken: String, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        val call = apiService.getInstagramImages(accessToken)
        // The dialog is already showing before the request is queued.
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(activity), onSuccess))
    }

    fun getInstagramImagesPagination(activity: Activity, url: String, onSuccess: (ApiResult) -> Unit) {
        val apiService = ApiClient.apiService
        // The full url is passed as given, so paging follows whatever link the caller supplies.
        val call = apiService.getInstagramImagesPagination(url)
        call.enqueue(ApiClient.objectCallback(true, AppUtils.showLoadingDialog(activity), onSuccess))
    }
}
