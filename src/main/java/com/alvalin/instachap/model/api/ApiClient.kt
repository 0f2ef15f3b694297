/*
 * Builds the Retrofit services on one shared OkHttp client, and makes callbacks that turn replies
 * into JSON strings for screens. Every request carries content, language and currency headers, and
 * replies reach the callbacks on the main thread. The callbacks show toasts or popups, call
 * onSuccess or onFail, and dismiss any given dialog last. setBaseUrl swaps the main service for
 * one aimed at a new host.
 */
package com.alvalin.instachap.model.api

import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.alvalin.instachap.model.PopupMessage
import okhttp3.OkHttpClient
import org.json.JSONObject
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import res.AppStrings
import java.util.concurrent.TimeUnit

object ApiClient {

    private const val PROTOCOL = "https"

    /**
     * Records the last URL passed to setBaseUrl, with the scheme added; empty until then.
     */
    private var baseUrl = ""

    private const val CONTENT_TYPE = "Content-Type"
    private const val LANGUAGE = "Language"
    private const val CURRENCY = "Currency"
    private const val JSON = "application/json"

    /**
     * Both services from buildRetrofit share this client, so the timeouts and interceptors apply
     * to each.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .addHeader(CONTENT_TYPE, JSON)
                .addHeader(LANGUAGE, AppPreferences.getLanguageId().toString())
                .addHeader(CURRENCY, AppPreferences.getCurrencyId().toString())
                .build()

            // The headers above read preferences on every request, so a changed language or
            // currency applies without rebuilding any service.
            return@addInterceptor chain.proceed(request)
        }
        // Bodies (tokens, codes, passwords) are logged only by a debuggable build.
        .addInterceptor(HttpLoggingInterceptor().apply { level = if (AppUtils.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE })
        .build()

    /**
     * Dismisses only a showing dialog and swallows any exception from the check or dismissal, so
     * the callbacks below can call it on every path.
     */
    fun dismissDialog(dialog: Dialog?) {
        try {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            return
        }
    }


    /**
     * Makes a callback for list replies: on success Gson re-serializes the body list into one JSON
     * array string for onSuccess; every failure calls onFail with an empty string, and the dialog
     * is dismissed after either.
     */
    fun arrayCallback(
        showFailToast: Boolean,
        progressDialog: Dialog? = null,
        onSuccess: (String) -> Unit,
        onFail: ((String) -> Unit)? = null
    ): Callback<List<JsonObject>> {

        return object : Callback<List<JsonObject>> {
            override fun onFailure(call: Call<List<JsonObject>>, t: Throwable) {

                // The toast needs both isConnected and showFailToast to pass; onFail runs either
                // way.
                if (AppUtils.isConnected(showFailToast) && showFailToast) {
                    AppUtils.showToast(AppStrings.errorMessage)
                }

                onFail?.invoke("")

                dismissDialog(progressDialog)
            }

            override fun onResponse(
                call: Call<List<JsonObject>>,
                response: Response<List<JsonObject>>
            ) {

                if (response.isSuccessful && response.body() != null) {

                    val jsonRes = Gson().toJson(response.body())

                    onSuccess.invoke(jsonRes)

                } else {

                    // A 404 toasts the server's Message only when showFailToast is set, falling
                    // back to the generic text if the body is missing, is not JSON or lacks
                    // Message; any other code toasts the generic text whatever showFailToast is.
                    if (response.code() == 404) {

                        if (showFailToast) {
                            try {
                                val jObjError = JSONObject(response.errorBody()?.string() ?: "")
                                val errorMessage = jObjError.getString("Message")
                                AppUtils.showToastMessage(errorMessage)

                            } catch (e: Exception) {
                                AppUtils.showToast(AppStrings.errorMessage)
                            }
                        }

                    } else {
                        AppUtils.showToast(AppStrings.errorMessage)
                    }

                    onFail?.invoke("")
                }

                dismissDialog(progressDialog)
            }
        }
    }

    /**
     * Makes a callback for object replies; with showResultError the body's PopupMessage, Message,
     * Ok and MessageCode fields decide what is shown and which handler runs, otherwise any
     * non-null 2xx body goes straight to onSuccess as its JSON text.
     */
    fun objectCallback(
        showFailToast: Boolean,
        loadingDialog: Dialog? = null,
        onSuccess: ((String) -> Unit)? = null,
        onFail: ((String) -> Unit)? = null,
        showResultError: Boolean = false,
        activity: Activity? = null
    ): Callback<JsonObject> {

        return object : Callback<JsonObject> {

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                // A cancelled call skips the toast and onFail, yet the dialog is still dismissed
                // below.
                if (!call.isCanceled) {

                    if (AppUtils.isConnected(showFailToast)) {

                        if (showFailToast) {
                            AppUtils.showToast(AppStrings.errorMessage)
                        }
                    }

                    onFail?.invoke("")
                }

                dismissDialog(loadingDialog)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                if (response.isSuccessful && response.body() != null) {

                    if (showResultError) {

                        // show popup message
                        if (response.body()?.has("PopupMessage") == true && activity != null) {

                            val jsonElement = response.body()!!.get("PopupMessage")

                            if (!jsonElement.isJsonNull) {

                                val popupMessage =
                                    Gson().fromJson(jsonElement, PopupMessage::class.java)

                                AppUtils.showPopupMessage(activity, popupMessage, null)
                            }
                        }

                        // show message
                        if (response.body()?.has("Message") == true) {

                            val jsonElement = response.body()!!.get("Message")

                            if (!jsonElement.isJsonNull) {
                                val message = jsonElement.asString
                                AppUtils.showToastMessage(message)
                            }
                        }

                        // The popup and message above show whatever the outcome; Ok then decides
                        // it, so {"Ok":false,"Message":"x"} toasts x and calls onFail with an
                        // empty string.
                        if (response.body()?.has("Ok") == true) {

                            val isOk = response.body()!!.get("Ok").asBoolean

                            if (isOk) {
                                onSuccess?.invoke(response.body().toString())
                            } else {
                                onFail?.invoke("")
                            }

                        } else if (response.body()?.has("MessageCode") == true) {

                            // Without Ok, a non-null MessageCode means failure, passing "501" on
                            // as is and "" for any other code; a JSON null MessageCode counts as
                            // success.
                            val jsonElement = response.body()!!.get("MessageCode")

                            if (!jsonElement.isJsonNull) {
                                if (jsonElement.asString == "501") {
                                    onFail?.invoke("501")
                                } else {
                                    onFail?.invoke("")
                                }
                            } else {
                                onSuccess?.invoke(response.body().toString())
                            }

                        } else {
                            // A body with neither Ok nor MessageCode is treated as success.
                            onSuccess?.invoke(response.body().toString())
                        }

                    } else {
                        onSuccess?.invoke(response.body().toString())
                    }

                } else {

                    // A 404 always shows the generic toast, whatever showFailToast is; other
                    // errors show the server's Message only when showFailToast is set.
                    if (response.code() == 404) {
                        AppUtils.showToast(AppStrings.errorMessage)
                    } else if (showFailToast) {
                        // A missing or unparseable error body yields null here, so no toast is
                        // shown and onFail still runs.
                        val errorJson = try { Gson().fromJson(response.errorBody()?.string(), JsonObject::class.java) } catch (e: Exception) { null }
                        if (errorJson?.has("Message") == true) {
                            val message: String = errorJson.get("Message").asString
                            AppUtils.showToastMessage(message)
                        }
                    }

                    onFail?.invoke("")
                }

                dismissDialog(loadingDialog)
            }
        }
    }

    /**
     * Each call makes a fresh Retrofit on the shared httpClient; Retrofit's builder throws if the
     * base URL's path does not end in '/'.
     */
    private fun buildRetrofit(baseUrl: String): ApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            // Replies on the main thread, as Retrofit does by default on a device (the JVM host of
            // the tests is not detected as Android).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
    }

    /**
     * When the system property is set, it overrides the default host for this service and
     * apiServiceNotSecure alike.
     */
    var apiService: ApiService = buildRetrofit(System.getProperty("instachap.api.url") ?: "$PROTOCOL://api.printshop.example/")

    /**
     * Plain-HTTP counterpart; setBaseUrl never rebuilds it, so it keeps its first base URL.
     */
    var apiServiceNotSecure: ApiService = buildRetrofit(System.getProperty("instachap.api.url") ?: "http://api.printshop.example/")

    fun setBaseUrl(newBaseUrl: String) {

        @Suppress("NAME_SHADOWING")
        var newBaseUrl = newBaseUrl

        if (!newBaseUrl.startsWith("http")) {
            newBaseUrl = "$PROTOCOL://$newBaseUrl"
        }

        baseUrl = newBaseUrl

        // Only apiService is replaced; callers holding the old instance keep using the previous
        // host.
        apiService = buildRetrofit(newBaseUrl)
    }
}
