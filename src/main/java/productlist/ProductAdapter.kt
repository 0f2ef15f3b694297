/*
 * Fills each row with its name, size and first image and sets where a tap leads. items is read
 * only by position and size, so it is shown exactly as it was passed to the constructor.
 */
package productlist

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.R
import com.alvalin.instachap.controller.category.CategoryActivity
import com.alvalin.instachap.controller.product.ProductActivity
import com.alvalin.instachap.model.Product
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

/**
 * A category's rows: products and sub-categories (both are [Product]; a sub-category has no
 * product type). A product row opens ProductActivity with `sub_category_product_id` = its code, a
 * sub-category row opens CategoryActivity with `product` = its JSON.
 */
class ProductAdapter(private val context: Context, private val items: List<Product>) :
    RecyclerView.Adapter<ProductAdapter.ProductHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductHolder(LayoutInflater.from(context).inflate(R.layout.item_category_product, parent, false))

    override fun getItemCount() = items.size

    /**
     * Text, image and click listener are all set on every bind, so a recycled holder never shows
     * or opens the previous row's item.
     */
    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name ?: ""
        // A sub-category always gets an empty detail line, and so does a product whose productSize
        // is null.
        holder.detail.text = if (isSubCategory(item)) "" else item.productSize ?: ""
        // With a null or empty image list the model is null, and Glide then shows the placeholder
        // because no error or fallback drawable is set. Loading into holder.image also drops any
        // earlier request for that view.
        Glide.with(context)
            .load(item.productImages?.firstOrNull()?.path)
            .apply(RequestOptions().centerCrop().placeholder(R.drawable.catalog_placeholder))
            .into(holder.image)
        holder.itemView.setOnClickListener { context.startActivity(intentFor(item)) }
    }

    private fun intentFor(item: Product): Intent =
        if (isSubCategory(item))
            Intent(context, CategoryActivity::class.java).putExtra("product", Gson().toJson(item))
        else
            Intent(context, ProductActivity::class.java).putExtra("sub_category_product_id", item.code)

    /**
     * A null or empty type marks a sub-category. For example, type "" opens CategoryActivity and
     * type "x" opens ProductActivity.
     */
    private fun isSubCategory(item: Product) = item.type.isNullOrEmpty()

    class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.productImage)
        val name: TextView = itemView.findViewById(R.id.productName)
        val detail: TextView = itemView.findViewById(R.id.productDetail)
    }
}
