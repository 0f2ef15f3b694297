package app.util

import android.app.Activity
import android.content.Intent
import com.alvalin.instachap.controller.cart.CartActivity
import com.alvalin.instachap.controller.upload.UploadImagesActivity
import com.alvalin.instachap.model.CartItem
import com.alvalin.instachap.model.CartItemResponse
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import com.alvalin.instachap.model.TemporalDataBase.INSTANCE as TemporalDataBase
import com.alvalin.instachap.model.api.manager.ApiResult
import com.alvalin.instachap.model.api.manager.GeneralError
import com.google.gson.Gson
import res.AppStrings


/** Starts the upload screen for the images of a cart item. */
private fun startUpload(activity: Activity, product: Product, caption: String, images: List<ImageObject>, cartItemCode: String?, isFromCart: Boolean) {
    activity.startActivity(
        Intent(activity, UploadImagesActivity::class.java)
            .putExtra("product", Gson().toJson(product))
            .putExtra("caption", caption)
            .putExtra("images", Gson().toJson(images))
            .putExtra("cart_code", cartItemCode)
            .putExtra("is_from_cart", isFromCart)
    )
}

/**
 * The reply of api/cart/succeed: runs the caller's onSuccessful; without one, the screen returns
 * RESULT_OK to the one that started it and closes.
 */
class SubmitSuccessCallback(private val onSuccessful: (() -> Unit)?, private val activity: Activity?) : (ApiResult) -> Unit {
    override fun invoke(result: ApiResult) {
        if (onSuccessful != null) {
            onSuccessful.invoke()
        } else if (activity != null) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}

/** A failed api/cart/succeed: runs the caller's onFail; the server's "501" opens the error screen. */
class SubmitFailCallback(private val onFail: (() -> Unit)?, private val activity: Activity?) : (GeneralError) -> Unit {
    override fun invoke(error: GeneralError) {
        onFail?.invoke()
        if (error == "501" && activity != null) AppUtils.openErrorScreen(activity)
    }
}

/**
 * The step after the deleted photos of a cart item are removed: uploads its new or changed photos,
 * or, with none, submits the item (caption and orientation) as it is.
 */
class UploadAction(
    private val activity: Activity,
    private val cartItem: CartItem,
    private val caption: String,
    private val product: Product,
    private val newPhotos: List<ImageObject>
) : () -> Unit {
    override fun invoke() {
        if (newPhotos.isEmpty()) {
            AppUtils.submitCartItem(activity, cartItem.cartItemCode, caption, product.portrait)
        } else {
            startUpload(activity, product, caption, newPhotos, cartItem.cartItemCode, true)
        }
    }
}

/**
 * The reply of upload/removePhoto for the photo id at photoIdIndex: removes the next id, and after
 * the last one clears the list, closes the loading dialog and runs onFinish.
 */
class RemovePhotoCallback(
    private val photoIdIndex: Int,
    private val activity: Activity,
    private val cartItem: CartItem,
    private val product: Product,
    private val newPhotos: List<ImageObject>,
    private val updateProductImage: Boolean,
    private val caption: String,
    private val onFinish: () -> Unit
) : (ApiResult) -> Unit {
    override fun invoke(result: ApiResult) {
        if (photoIdIndex + 1 < TemporalDataBase.photoIdsToDelete.size) {
            AppUtils.removeDeletedPhotos(activity, photoIdIndex + 1, cartItem, product, newPhotos, updateProductImage, caption)
        } else {
            TemporalDataBase.photoIdsToDelete.clear()
            AppUtils.closeLoadingDialog()
            onFinish()
        }
    }
}

/**
 * The reply of api/cart/addCartItem: {Ok, CartItemCode, MessageCode}. The new item's images go to
 * the upload screen under its CartItemCode; a product without images goes straight to the cart.
 */
class AddCartCallback(
    private val product: Product,
    private val activity: Activity,
    private val caption: String,
    private val images: ArrayList<ImageObject>
) : (ApiResult) -> Unit {
    override fun invoke(result: ApiResult) {
        val reply = Gson().fromJson(result, CartItemResponse::class.java)
        if (reply == null || !reply.isOk) {
            if (reply?.messageCode == "501") AppUtils.openErrorScreen(activity) else AppUtils.showToast(AppStrings.errorMessage)
        } else if (images.isEmpty()) {
            activity.startActivity(Intent(activity, CartActivity::class.java))
        } else {
            startUpload(activity, product, caption, images, reply.cartItemCode, false)
        }
    }
}
