/*
 * Talks to the upload endpoints in two styles. removePhoto enqueues a callback request, while the
 * other methods are suspend functions that return the Retrofit Response for the caller to inspect.
 * uploadImage and uploadAudio turn an ImageObject's fields into multipart form data plus many
 * separate parameters. Which uploadImage overload is used depends on whether a file part is
 * present.
 */
package com.alvalin.instachap.model.api.manager

import com.google.gson.JsonObject
import com.alvalin.instachap.model.ImageDetails
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.ImagePart
import com.alvalin.instachap.model.UploadResultMessage
import com.alvalin.instachap.model.UploadedFile
import com.alvalin.instachap.model.api.ApiClient
import app.util.AppUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlin.math.roundToInt

object UploadManager {

    fun removePhoto(jsonObject: JsonObject, onSuccess: (ApiResult) -> Unit, showResultError: Boolean = true) {
        val apiService = ApiClient.apiService
        val call = apiService.removePhoto(jsonObject)
        // A failed step ends the removal steps, so the dialog removeDeletedPhotos keeps is closed.
        call.enqueue(ApiClient.objectCallback(showFailToast = true, onSuccess = onSuccess, onFail = { AppUtils.closeLoadingDialog() }, showResultError = showResultError))
    }

    suspend fun isUploaded(file: UploadedFile): Response<UploadResultMessage> = ApiClient.apiService.isUploaded(file)

    /**
     * image.audioPath must be non-null or the !! throws. The part is named from audioFileName with
     * the fixed suffix _part_1.1 and sent under the form field file.
     */
    suspend fun uploadAudio(code: String, image: ImageObject): Response<JsonObject> {
        val fileName = "${image.audioFileName}_part_1.1"
        val part = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), File(image.audioPath!!)))
        return ApiClient.apiService.uploadAudio(part, fileName, code, image.arrangement,
                image.audioFileSize, image.count, image.audioPassword)
    }

    @Throws(UnsupportedEncodingException::class)
    suspend fun uploadImage(part: ImagePart?, code: String, image: ImageObject): Response<JsonObject> {
        // A photoIdInServer of "0" makes the size come from the original file on disk, so
        // originalImagePath must then be non-null. Any other id uses the stored imageWidth and
        // imageHeight.
        val width = if (image.photoIdInServer == "0") ImageDetails(image.originalImagePath!!).width() else image.imageWidth
        val height = if (image.photoIdInServer == "0") ImageDetails(image.originalImagePath!!).height() else image.imageHeight

        // The image name is URL-encoded as UTF-8, which is where the declared
        // UnsupportedEncodingException comes from.
        val multipartBody = if (part?.file == null) null else
            MultipartBody.Part.createFormData("file", URLEncoder.encode(image.name, "utf-8"), RequestBody.create(MediaType.parse("multipart/form-data"), part.file!!))

        return if (part?.file != null) {
            // The width and height pair is passed twice. Positions are rounded to whole numbers,
            // so 12.4 becomes 12 and 12.6 becomes 13, and a NaN position throws. An artwork sends
            // its id as text; other images send an empty string.
            ApiClient.apiService.uploadImage(multipartBody, part.name, image.photoIdInServer, part.file?.length() ?: 0, code,
                    image.arrangement, image.count, image.rotateDegree, image.size, width, height,
                    width, height, image.cWidth, image.cHeight, image.xPosition.roundToInt(), image.yPosition.roundToInt(),
                    image.caption, image.captionColor, image.captionFontName, image.background,
                    if (image.isArtwork) image.id.toString() else "", image.isEdited, image.isCropped, image.isMustCrop)
        } else
            ApiClient.apiService.uploadImage("", image.photoIdInServer, 0L, code, image.arrangement,
                    image.count, image.rotateDegree, image.size, width, height,
                    width, height, image.cWidth, image.cHeight, image.xPosition.roundToInt(), image.yPosition.roundToInt(),
                    image.caption, image.captionColor, image.captionFontName, image.background,
                    if (image.isArtwork) image.id.toString() else "", image.isEdited, image.isCropped, image.isMustCrop)
    }
}
