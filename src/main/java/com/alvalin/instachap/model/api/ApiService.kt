/*
 * Declares the app's HTTP endpoints as a Retrofit interface, from which Retrofit builds the
 * request for each method out of its annotations. Relative paths resolve against the client's base
 * URL, while paths that begin with "/" resolve against the host root and drop any path segment of
 * that base. Most methods return a Call that the caller must enqueue or execute, and most bodies
 * are left as raw JsonObject for callers to parse. The upload methods are suspend functions
 * returning Response, so they must run in a coroutine and hand back HTTP error replies instead of
 * throwing on them.
 */
package com.alvalin.instachap.model.api

import com.google.gson.JsonObject
import com.alvalin.instachap.model.Checkout
import com.alvalin.instachap.model.UploadResultMessage
import com.alvalin.instachap.model.UploadedFile
import com.alvalin.instachap.model.User
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * The User is serialized into the request body by the client's configured converter.
     */
    @POST("api/cart/getCartCode")
    fun getCartCode(@Body user: User): Call<JsonObject>

    /**
     * Even though this is a POST, every value is sent in the query string and no body is attached,
     * so counts and flags must already be formatted as strings by the caller.
     */
    @POST("api/cart/addCartItem")
    fun addCartItem(
            @Query("CartCode") cartCode: String,
            @Query("pCode") productCode: String,
            @Query("ItemCount") itemCount: String,
            @Query("picCount") picCount: String,
            @Query("portrait") portrait: String,
            @Query("white") white: String
    ): Call<JsonObject>

    /**
     * The cart, support and shipping endpoints below take a free-form JsonObject, so the caller
     * alone decides which keys the server receives.
     */
    @POST("api/cart/updateCartItem")
    fun updateCartItem(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/cart/updateCartOwner")
    fun updateCartOwner(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/cart/updateCartItemDesc")
    fun updateCartDescription(@Body jsonObject: JsonObject): Call<JsonObject>

    /**
     * Checkout is sent as the body both here and to the discount endpoint, so one object serves
     * both validation and final checkout.
     */
    @POST("api/cart/checkOut")
    fun checkout(@Body checkout: Checkout): Call<JsonObject>

    @POST("api/cart/getCart")
    fun getCart(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/cart/succeed")
    fun succeed(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/cart/deleteCartItem")
    fun deleteCartItem(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/cart/validateDiscountCode")
    fun sendDiscountCode(@Body checkout: Checkout): Call<JsonObject>

    @POST("api/cart/isCartActive")
    fun isCartActive(@Body jsonObject: JsonObject): Call<JsonObject>

    @GET("api/support/checkBaseUrl")
    fun checkBaseUrl(): Call<JsonObject>

    @POST("api/support/LoadSettingsValues")
    fun loadSettingsValues(): Call<JsonObject>

    @POST("api/support/trackOrder")
    fun trackOrder(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/shipping/getUserAddress")
    fun userAddress(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/shipping/getCurrentAddress")
    fun currentAddress(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/shipping/addShippingAddress")
    fun addShippingAddress(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/shipping/updateAddress")
    fun updateAddress(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("api/shipping/deleteAddress")
    fun deleteAddress(@Body jsonObject: JsonObject): Call<JsonObject>

    /**
     * The leading slash makes this path ignore any path segment in the base URL, unlike the cart
     * and shipping endpoints above.
     */
    @POST("/api/instaAccount/AuthenticateV2")
    fun authenticate(@Body user: User): Call<JsonObject>

    @POST("/api/instaAccount/confirmCodeV2")
    fun confirmCode(@Body jsonObject: JsonObject): Call<JsonObject>

    /**
     * The device default lets Kotlin callers pass only userCode, and the reply is parsed as a JSON
     * array.
     */
    @GET("api/instaAccount/loadUrls")
    fun loadUrls(
            @Query("userCode") userCode: String,
            @Query("device") device: String = "android"
    ): Call<List<JsonObject>>

    @POST("/api/instaAccount/checkMessage")
    fun checkVersion(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("/api/instaAccount/LoadMenu")
    fun loadMenu(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("/api/instaAccount/getReagentLink")
    fun reagentLink(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("/api/instaAccount/shareApp")
    fun share(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("/api/instaAccount/resendVerificationCode")
    fun resendActivate(@Body jsonObject: JsonObject): Call<JsonObject>

    @POST("/api/instaAccount/getCredit")
    fun getCredit(@Body jsonObject: JsonObject): Call<JsonObject>

    /**
     * Only the file travels in the multipart body, while all layout, crop and caption data goes as
     * query parameters. Retrofit leaves out null query values, so a null caption or background is
     * simply not sent.
     */
    @Multipart
    @POST("upload/RUploadPhoto")
    suspend fun uploadImage(
        @Part multipartBody: MultipartBody.Part? = null,
        @Query("fileName") fileName: String,
        @Query("photoId") photoId: String,
        @Query("size") size: Long,
        @Query("CartItemCode") cartItemCode: String,
        @Query("arrangement") arrangement: Int,
        @Query("count") count: Int,
        @Query("rotate") rotate: Int,
        @Query("totalSize") totalSize: Long,
        @Query("width") width: Int,
        @Query("height") height: Int,
        @Query("lWidth") lWidth: Int,
        @Query("lHeight") lHeight: Int,
        @Query("cWidth") cWidth: Int,
        @Query("cHeight") cHeight: Int,
        @Query("Xpos") xPos: Int,
        @Query("Ypos") yPos: Int,
        @Query("caption") caption: String?,
        @Query("captionColorName") captionColorName: String,
        @Query("captionFontName") captionFontName: String,
        @Query("background") background: String?,
        @Query("artworkId") artworkId: String,
        @Query("isEdited") isEdited: Boolean,
        @Query("isCropped") isCropped: Boolean,
        @Query("mustCrop") mustCrop: Boolean
    ): Response<JsonObject>

    /**
     * Audio shares the photo upload endpoint but sends only arrangement, counts and a password
     * alongside the file part.
     */
    @Multipart
    @POST("upload/RUploadPhoto")
    suspend fun uploadAudio(
        @Part multipartBody: MultipartBody.Part,
        @Query("fileName") fileName: String,
        @Query("CartItemCode") cartItemCode: String,
        @Query("arrangement") arrangement: Int,
        @Query("totalSize") totalSize: Long,
        @Query("count") count: Int,
        @Query("password") password: String,
    ): Response<JsonObject>

    @POST("upload/removePhoto")
    fun removePhoto(@Body body: JsonObject): Call<JsonObject>


    @POST("upload/RUploadPhoto")
    suspend fun uploadImage(
        @Query("fileName") fileName: String,
        @Query("photoId") photoId: String,
        @Query("size") size: Long?,
        @Query("cartItemCode") cartItemCode: String,
        @Query("arrangement") arrangement: Int,
        @Query("count") count: Int,
        @Query("rotate") rotate: Int,
        @Query("totalSize") totalSize: Long?,
        @Query("width") width: Int,
        @Query("height") height: Int,
        @Query("lWidth") lWidth: Int,
        @Query("lHeight") lHeight: Int,
        @Query("cWidth") cWidth: Int,
        @Query("cHeight") cHeight: Int,
        @Query("Xpos") xPos: Int,
        @Query("Ypos") yPos: Int,
        @Query("caption") caption: String?,
        @Query("captionColorName") captionColorName: String,
        @Query("captionFontName") captionFontName: String,
        @Query("background") background: String?,
        @Query("artworkId") artworkId: String,
        @Query("isEdited") isEdited: Boolean,
        @Query("isCropped") isCropped: Boolean,
        @Query("mustCrop") mustCrop: Boolean
    ): Response<JsonObject>

    /**
     * Unlike the other endpoints, the reply is converted straight into UploadResultMessage.
     */
    @POST("upload/isRFileUploaded2")
    suspend fun isUploaded(@Body uploadedFile: UploadedFile): Response<UploadResultMessage>

    /**
     * A full URL in the annotation replaces the base URL for this request only.
     */
    @GET("https://api.instagram.com/v1/users/self/media/recent")
    fun getInstagramImages(@Query("access_token") accessToken: String): Call<JsonObject>

    @GET
    fun getInstagramImagesPagination(@Url nextPageUrl: String):Call<JsonObject>

    @POST("/api/product/loadCategories1")
    fun loadCategories(@Body jsonObject: JsonObject): Call<JsonObject>

    @GET("/api/product/loadCategory1")
    fun loadCategory(
            @Query("appVersion") appVersion: String,
            @Query("categoryCode") categoryCode: String
    ): Call<JsonObject>

    @GET("/api/product/searchproducts")
    fun searchProduct(): Call<List<JsonObject>>

    /**
     * The path already carries a fixed AppVersion query, so Retrofit appends productCode and
     * UserCode after it with "&".
     */
    @GET("/api/product/loadProduct?AppVersion=android-20805")
    fun loadProductWithUserCode(
            @Query("productCode") productCode: String,
            @Query("UserCode") userCode: String
    ): Call<JsonObject>

    @GET("/graphicalDesign/loadDesignFormInfo")
    fun loadDesignForm(): Call<JsonObject>

    @GET("/graphicalDesign/loadsGraphicalCategories")
    fun loadGraphicalCategories(): Call<JsonObject>

    /**
     * The fixed versionCode in the path is followed by the three query values, and orderDesc is
     * written as "true" or "false".
     */
    @GET("/graphicalDesign/loadGraphicalDesigns?versionCode=20805")
    fun loadGraphicalDesigns(
            @Query("catName") catName: String,
            @Query("orderDesc") orderDesc: Boolean,
            @Query("lastId") lastId: String
    ): Call<JsonObject>

    @POST("/graphicalDesign/deleteUserDesign")
    fun deleteUserGraphicalDesign(
            @Query("UserCode") userCode: String,
            @Query("id") id: Int
    ): Call<JsonObject>

    @POST("/graphicalDesign/loadUserGraphicDesigs")
    fun loadUserGraphicalDesigns(@Query("UserCode") userCode: String): Call<JsonObject>

    @Multipart
    @POST("/graphicalDesign/saveGraphicDesign")
    fun saveGraphicalDesign(
            @Part file: MultipartBody.Part,
            @Part("UserCode") userCode: RequestBody,
            @Part("title") title: RequestBody,
            @Part("categories") category: RequestBody,
            @Part("Description") description: RequestBody,
            @Part("tags") tags: RequestBody,
            @Part("appRef") appRef: RequestBody,
            @Part("id") id: RequestBody,
            @Part("size") size: RequestBody,
            @Part("price") price: RequestBody
    ): Call<JsonObject>

    /**
     * The log entry is a free-form JsonObject built by the caller.
     */
    @POST("api/log/addLog")
    fun logError(@Body jsonObject: JsonObject): Call<JsonObject>
}
