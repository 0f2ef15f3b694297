/*
 * Shows the user's saved shipping addresses and lets them pick, edit or delete one. onCreate calls
 * loadAddresses, whose ShippingManager callback parses the "addresses" array and then calls
 * setupList to build the adapter and wire its three listeners. Picking returns the address as JSON
 * to the caller. Editing opens AddressActivity with request code 1234, and onActivityResult writes
 * the edited address back at its position. The addresses list is shared by the adapter and by the
 * delete and edit paths, which change it by index before notifying the adapter.
 */
package com.alvalin.instachap.controller.address

import adapters.AddressAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import base.BaseActivity
import com.alvalin.instachap.model.ShippingAddress
import com.alvalin.instachap.model.api.manager.ShippingManager
import app.util.AppPreferences.INSTANCE as AppPreferences
import res.AppStrings
import app.util.AppUtils
import res.LayoutIds
import res.ViewIds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class AddressListActivity : BaseActivity() {

    lateinit var adapter: AddressAdapter
    /**
     * Replaced as a whole when loading succeeds, then changed in place by index on delete and
     * edit.
     */
    private var addresses: ArrayList<ShippingAddress> = ArrayList()

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    /**
     * The server gets UserCode and the address Id. The local row is removed only inside the
     * callback passed to deleteAddress.
     */
    private fun deleteAddress(index: Int) {
        val params = JsonObject()
        params.addProperty("UserCode", AppPreferences.getUserCode())
        params.addProperty("Id", addresses[index].id)
        ShippingManager.deleteAddress(this, params) {
            addresses.removeAt(index)
            adapter.notifyItemRemoved(index)
            // Rebinds the rows after the removed one so their indices shift down. For example,
            // deleting index 1 of 4 notifies positions from 1 with a count of 3.
            adapter.notifyItemRangeChanged(index, addresses.size)
        }
    }

    private fun loadAddresses() {
        ShippingManager.userAddress(this) { response ->
            if (JSONObject(response).has("addresses")) {
                addresses = Gson().fromJson(
                    JSONObject(response).getJSONArray("addresses")
                        .toString(), object : TypeToken<List<ShippingAddress>>() {}.type
                )
                setupList()
            } else finish()
        }
    }

    private fun setupList() {
        // An empty list shows a toast and closes after 3.5 s. The setup below still runs in the
        // meantime, and lifecycleScope cancels the delay if the activity is destroyed first.
        if (addresses.size == 0) {
            AppUtils.showToast(AppStrings.noAddresses)
            lifecycleScope.launch {
                delay(3500)
                finish()
            }
        }
        findViewById<TextView>(ViewIds.toolbarTitle).setText(AppStrings.addressesTitle)
        adapter = AddressAdapter(addresses)
        findViewById<RecyclerView>(ViewIds.addressList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.addressList).adapter = adapter
        adapter.setOnItemSelectedListener(object : AddressAdapter.OnItemSelectedListener {
            override fun onItemSelected(address: ShippingAddress, index: Int) {
                val result = Intent().putExtra("address", Gson().toJson(address))
                // Result code 1 carries the chosen address serialised to JSON under "address".
                setResult(1, result)
                finish()
            }
        })
        adapter.setOnItemEditListener(object : AddressAdapter.OnItemEditListener {
            override fun onItemEdit(address: ShippingAddress, index: Int) {
                // The index travels as "position" so the edited address can replace the same entry
                // when request code 1234 returns.
                startActivityForResult(Intent(this@AddressListActivity, AddressActivity::class.java)
                    .putExtra("address", Gson().toJson(address))
                    .putExtra("position", index), 1234)
            }
        })
        adapter.setOnItemDeleteListener(object : AddressAdapter.OnItemDeleteListener {
            override fun onItemDelete(index: Int) {
                AppUtils.showSwitchConfirmDialog(this@AddressListActivity,
                    AppStrings.deleteAddressConfirm, true) {
                    deleteAddress(index)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any 1234 result with extras replaces an entry. A missing
        // "position" reads as 0, which is the Bundle default.
        if (requestCode == 1234 && data != null && data.extras != null) {
            val index = data.extras!!.getInt("position")
            val address = data.extras!!.getString("address")
            this.addresses[index] = Gson().fromJson(address, ShippingAddress::class.java)
            adapter.notifyItemChanged(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAddressList)
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClicked(it) }
        loadAddresses()
    }
}
