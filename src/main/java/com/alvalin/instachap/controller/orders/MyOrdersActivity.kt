/*
 * Fills the orders list from one server call: the list is laid out vertically,
 * SupportManager.trackOrder is asked for the orders, and its callback parses the reply's Orders
 * array into Order objects, sets a new OrderAdapter and shows the empty text only when no orders
 * came back.
 */
package com.alvalin.instachap.controller.orders

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.order.OrderAdapter
import base.BaseActivity
import com.alvalin.instachap.R
import com.alvalin.instachap.model.Order
import com.alvalin.instachap.model.api.manager.SupportManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * The order history ("my orders" in the drawer, after login): trackOrder for the stored user code,
 * one OrderAdapter row per order, newest first as the server sends them.
 */
class MyOrdersActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        findViewById<View>(R.id.backButton).setOnClickListener { onBackPressed() }
        val ordersView = findViewById<RecyclerView>(R.id.ordersRecyclerView)
        ordersView.layoutManager = LinearLayoutManager(this)
        // A reply without an Orders field, or with it null, parses to null, which becomes an empty
        // list and the empty-state text.
        SupportManager.trackOrder { response ->
            val orders: List<Order> = Gson().fromJson(
                Gson().fromJson(response, JsonObject::class.java).get("Orders"),
                object : TypeToken<List<Order>>() {}.type
            ) ?: emptyList()
            ordersView.adapter = OrderAdapter(orders)
            findViewById<View>(R.id.emptyOrdersTextView).visibility =
                if (orders.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
