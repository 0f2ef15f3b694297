/*
 * Lets a user sign in to Instagram and pick from their posted images, shown in a three-column
 * grid. onCreateView inflates the layout and calls initViews, which shows a login button or, when
 * a token is stored, starts fetching. Login opens a web view for a result; onActivityResult passes
 * the token to loadAccessToken, which saves it and signals the handler, whose message 2 starts the
 * first fetch. Each JSON page is parsed into imageList, the adapter gets the added range, and any
 * next-page URL is fetched in turn until none remains.
 */
package app.picker

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import app.util.AppPreferences.INSTANCE as AppPreferences
import com.alvalin.instachap.controller.general.WebViewActivity
import com.alvalin.instachap.controller.selection.SelectImageActivity
import com.alvalin.instachap.model.ImageObject
import com.alvalin.instachap.model.InstagramImage
import com.alvalin.instachap.model.InstagramResponse
import com.alvalin.instachap.model.api.manager.InstagramManager
import res.AppStrings
import res.LayoutIds
import res.ViewIds

class InstagramImagesFragment : Fragment() {


    lateinit var progressDialog: ProgressDialog
    lateinit var adapter: ImageAdapter
    lateinit var rootView: View
    lateinit var threadId: String

    /**
     * Set only in parseResponse, just before fetchImages(true) reads it.
     */
    private lateinit var nextUrl: String
    /**
     * The same list object is handed to the adapter in initViews, so parseResponse appends to what
     * the grid shows; initViews replaces both together.
     */
    private var imageList = ArrayList<ImageObject>()

    private fun loadAccessToken(accessToken: String) {

        progressDialog.setMessage(getString(AppStrings.loadingMessage))
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        val thread = object : Thread() {
            override fun run() {
                // Code sent to the handler: stays 2 on success so the first fetch starts, and
                // becomes 1 if any step throws, which only dismisses the dialog.
                var message = 2

                try {

                    // Stores this Thread object's id (its run() is posted to the main thread).
                    threadId = this.id.toString()

                    AppPreferences.setInstagramToken(accessToken)

                    rootView.findViewById<Button>(ViewIds.loginButton).visibility = View.GONE
                    (activity as SelectImageActivity).findViewById<Button>(ViewIds.actionButton).visibility = View.VISIBLE

                    progressDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                    message = 1
                }

                handler.sendMessage(handler.obtainMessage(message, 1, 0))
            }
        }
        // run() changes views, so it runs on the main thread through the handler, not as a thread.
        handler.post(thread)
    }

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(message: Message) {
            when (message.what) {
                1 -> progressDialog.dismiss()

                2 -> {
                    rootView.findViewById<LinearLayout>(ViewIds.loginLayout).visibility = View.GONE

                    fetchImages(false)
                }
                else -> {
                    progressDialog.dismiss()
                }
            }

            // Runs for every code, so the dialog is dismissed even when branch 2 starts a fetch.
            progressDialog.dismiss()
        }
    }

    /**
     * isNext picks the source: the stored nextUrl for later pages, or the saved token for the
     * first page; both feed parseResponse.
     */
    private fun fetchImages(isNext: Boolean) {
        if (isNext) {
            InstagramManager.getInstagramImagesPagination(requireActivity(), nextUrl) { json -> parseResponse(json) }
        } else
            InstagramManager.getInstagramImages(requireActivity(), AppPreferences.getInstagramToken()) { json -> parseResponse(json) }
    }

    private fun openInstagramLogin() {
        val url = System.getProperty("instachap.instagram.auth", "https://www.instagram.com/oauth/authorize/") + "?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://photoapp.example/Account/Instalogin&response_type=token"
        // Request code 55 is the one onActivityResult checks to pick up the token.
        startActivityForResult(Intent(activity, WebViewActivity::class.java).putExtra("url", url), 55)
    }

    private fun toImageObject(item: InstagramImage): ImageObject {
        val imageObject = ImageObject()
        imageObject.originalImagePath = item.standardResolution!!.url
        // The thumbnail URL becomes the shown path and the standard-resolution URL is kept as the
        // original; the third argument passes the object's current isFill() value back.
        imageObject.setPath((if (item.thumbnail != null) item.thumbnail!!.url else null)!!, false, imageObject.isFill())
        return imageObject
    }

    private fun parseResponse(json: String) {
        val instagram = Gson().fromJson(json, InstagramResponse::class.java)

        // Start of this page's range; with 12 images already listed and 8 new, the adapter
        // receives 12 and 20.
        val start = imageList.size

        for (data in instagram.instagramDataList!!) {
            if (data.type == "image") {
                imageList.add(imageList.size, toImageObject(data.instagramImage!!))
            } else if (data.type == "carousel") {
                for (media in data.carouselMedia!!) {
                    if (media.type == "image")
                        imageList.add(imageList.size, toImageObject(media.instagramImage!!))
                }
            }
        }

        adapter.onImagesAdded(start, imageList.size)

        if (instagram.pagination!!.nextUrl != null) {
            nextUrl = instagram.pagination!!.nextUrl!!
            // Each page triggers the next request, so pages load one after another until a
            // response has no next URL.
            fetchImages(true)
        }
    }

    fun initViews() {

        // A fresh list and adapter mean a rerun after a cancelled login starts the grid empty.
        imageList = ArrayList()

        adapter = ImageAdapter(activity!! as SelectImageActivity, imageList)

        rootView.findViewById<RecyclerView>(ViewIds.imagesRecyclerView).layoutManager = GridLayoutManager(activity, 3)
        rootView.findViewById<RecyclerView>(ViewIds.imagesRecyclerView).adapter = adapter

        progressDialog = ProgressDialog(activity)

        if (AppPreferences.getInstagramToken().isEmpty()) {
            rootView.findViewById<LinearLayout>(ViewIds.loginLayout).visibility = View.VISIBLE
            rootView.findViewById<Button>(ViewIds.loginButton).visibility = View.VISIBLE
            rootView.findViewById<Button>(ViewIds.loginButton).setOnClickListener { openInstagramLogin() }
            // The action button is changed only while the pager shows item 1.
            if ((activity as SelectImageActivity).findViewById<ViewPager>(ViewIds.viewPager).currentItem == 1) {
                (activity as SelectImageActivity).findViewById<Button>(ViewIds.actionButton).visibility = View.GONE
            }
        } else {
            rootView.findViewById<LinearLayout>(ViewIds.loginLayout).visibility = View.GONE

            fetchImages(false)
            if ((activity as SelectImageActivity).findViewById<ViewPager>(ViewIds.viewPager).currentItem == 1) {
                (activity as SelectImageActivity).findViewById<Button>(ViewIds.actionButton).visibility = View.VISIBLE
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the code-55 login screen that carries data is read; the
        // token comes from the instagram_access_token extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 55 && data != null) {
            val accessToken = data.getStringExtra("instagram_access_token")!!
            loadAccessToken(accessToken)
            (activity as SelectImageActivity).findViewById<TextView>(ViewIds.loggedInText).visibility = View.VISIBLE

        }
        // A cancelled login rebuilds the views, showing the login button again while no token is
        // stored.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 55) {
            initViews()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be set before initViews, which finds every view through it.
        rootView = inflater.inflate(LayoutIds.fragmentInstagram, container, false)
        initViews()
        return rootView
    }
}
