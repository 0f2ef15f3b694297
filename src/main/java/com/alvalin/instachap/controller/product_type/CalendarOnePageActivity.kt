/*
 * Lets the user reorder the chosen images of a one-page calendar product before ordering. The
 * product and the image list arrive as JSON extras, are wrapped in an ArrangeableImageList, and
 * are shown in a three-column grid whose adapter is wrapped by a RecyclerViewDragDropManager.
 * Saving checks the images, may ask for confirmation, prepares the cart images, then adds to the
 * cart or routes to login. A result with request code 0 replaces one item's data.
 */
package com.alvalin.instachap.controller.product_type

import base.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.controller.LoginActivity
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.Product
import app.arrange.ArrangeableImageList
import app.arrange.CalendarImageAdapter
import app.util.AppPreferences.INSTANCE as AppPreferences
import app.util.AppUtils
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import res.AppStrings
import res.LayoutIds
import res.ViewIds
import java.util.ArrayList

class CalendarOnePageActivity : BaseActivity() {
    lateinit var product: Product
    private lateinit var finalImageObjects: ArrayList<ImageObject>
    lateinit var adapter: CalendarImageAdapter
    private lateinit var dragHelper: RecyclerViewDragDropManager
    /**
     * Holds the images in the user's current order; copyItems snapshots that order for validation,
     * the cart and login.
     */
    lateinit var dragImageProvider: ArrangeableImageList
    /**
     * This is the drag-drop wrapper the RecyclerView actually uses, so item changes are notified
     * on it as well as on adapter.
     */
    private lateinit var recyclerAdapter: RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityCalendarOnePage)

        readIntentData()
        setupViews()
    }

    private fun readIntentData() {
        if (intent.extras != null) {
            product = Gson().fromJson(intent.getStringExtra("product"), Product::class.java)
            finalImageObjects =
                Gson().fromJson(intent.getStringExtra("images"), ImageListTypeToken().type)
        } else {
            finish()
        }
    }

    private fun setupViews() {
        findViewById<TextView>(ViewIds.titleText).setText(AppStrings.calendarOnePageTitle)

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClick(this, it) }
        findViewById<Button>(ViewIds.confirmButton).setOnClickListener { onSaveClick(this, it) }

        val layoutManager = GridLayoutManager(this, 3,  RecyclerView.VERTICAL, false)

        // Setup drag helper
        dragHelper = RecyclerViewDragDropManager().apply {
            // A drag starts only after a 750 ms long press, never on plain movement; the lifted
            // cell is drawn at 80% alpha, 1.3 times its size and turned 15 degrees.
            setInitiateOnLongPress(true)
            setInitiateOnMove(false)
            setLongPressTimeout(750)
            setDragStartItemAnimationDuration(250)
            setDraggingItemAlpha(.8f)
            setDraggingItemScale(1.3f)
            setDraggingItemRotation(15f)
        }

        dragImageProvider = ArrangeableImageList(finalImageObjects)

        findViewById<RecyclerView>(ViewIds.imagesRecyclerView).getViewTreeObserver()
            .addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the adapter and the drag manager are
                    // set up only once, after the first layout pass.
                    findViewById<RecyclerView>(ViewIds.imagesRecyclerView).getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    findViewById<RecyclerView>(ViewIds.imagesRecyclerView).requestLayout()

                    // Setup adapter
                    adapter = CalendarImageAdapter(dragImageProvider, product, this@CalendarOnePageActivity)
                    recyclerAdapter = dragHelper.createWrappedAdapter(adapter)

                    findViewById<RecyclerView>(ViewIds.imagesRecyclerView).layoutManager = layoutManager
                    findViewById<RecyclerView>(ViewIds.imagesRecyclerView).adapter =recyclerAdapter
                    dragHelper.attachRecyclerView(findViewById<RecyclerView>(ViewIds.imagesRecyclerView))
                }
            })
    }

    private fun onBackClick(activity: CalendarOnePageActivity, v: View?) {
        activity.onBackPressed()
    }

    private fun onSaveClick(activity: CalendarOnePageActivity, v: View?) {
        // Invalid images only cost a confirmation: accepting the dialog leads to the same
        // prepareCartImages path, and startOrder runs in its completion callback.
        if (!AppUtils.areAllImagesValid(activity, dragImageProvider.copyItems(), product, false)) {
            AppUtils.showConfirmDialog(activity, AppStrings.invalidImagesWarning, {
                AppUtils.prepareCartImages(activity, finalImageObjects, dragImageProvider, adapter, product) {
                    startOrder()
                }
            })
        } else {
            AppUtils.prepareCartImages(activity, finalImageObjects, dragImageProvider, adapter, product) {
                startOrder()
            }
        }
    }

    private fun startOrder() {
        if (AppPreferences.getUserCode().isNotEmpty()) {
            // The count passed is the size of the received list, while the images passed are the
            // reordered copy.
            AppUtils.addToCart(product.code, "", 1, finalImageObjects.size, this, dragImageProvider.copyItems(), product)
        } else {
            val i =
                Intent(this, LoginActivity::class.java)
                    .putExtra("subID", 74)
                    .putExtra("product", Gson().toJson(product))
                    .putExtra("images", Gson().toJson(dragImageProvider.copyItems()))

            startActivity(i)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results with request code 0 that carry data are handled; position indexes the
        // reordered list and "image" holds ImageObject JSON.
        if (0 == requestCode && data != null) {
            val position = data.extras!!.getInt("position")
            val croppedImage = data.extras!!.getString("image")

            dragImageProvider.getItem(position).updateImageObjectData(Gson().fromJson(croppedImage, ImageObject::class.java))
            adapter.notifyItemChanged(position)
            recyclerAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Captures List<ImageObject> so that Gson builds ImageObject elements rather than maps.
     */
    class ImageListTypeToken : TypeToken<List<ImageObject>>()
}
