/*
 * Binds a fixed list of Order records to RecyclerView rows. onCreateViewHolder inflates one
 * ItemOrderBinding per row, and onBind fills it from the Order at that position. Nullable fields
 * show as "-", and cart items become a numbered list. The price block is built from localized
 * strings into one multi-line text that includes a derived balance. When a post tracking code is
 * present, the row shows it with a copy-to-clipboard action and a link to a tracking site.
 */
package app.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.instachap.model.Order
import com.alvalin.instachap.databinding.ItemOrderBinding
import res.AppStrings
import app.util.AppUtils
import util.digitsOnly
import util.openUrl
import util.setVisible

/**
 * The list is held as given, and no method here replaces it, so getItemCount always reflects this
 * same list.
 */
class OrderAdapter(
    private val orderList: List<Order>
) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.onBind(orderList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is passed
        // only so layout params are resolved against it.
        val binding = ItemOrderBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return OrderViewHolder(binding)
    }

    override fun getItemCount() = orderList.size

    inner class OrderViewHolder(
        private val binding: ItemOrderBinding
    ) : RecyclerView.ViewHolder(
        binding.root
    ) {

        /**
         * Runs on every bind, including when a recycled holder is reused, so every view and both
         * click listeners are reassigned here; a view left unset would keep the previous order's
         * value.
         */
        fun onBind(order: Order) {
            val context = binding.root.context

            // Order Code
            binding.orderRefCodeTextView.text = context.getString(
                AppStrings.l_order_code,
                order.orderRefCode ?: "-"
            )

            // Date
            binding.dateTextView.text =
                order.date ?: "-"

            // Numbers lines from 1, so ["A","B"] becomes "1 - A\n2 - B"; a null list yields null
            // text, which clears the view.
            binding.cartItemsTextView.text = order.cartItems
                ?.mapIndexed { index, item ->
                    "${index + 1} - $item"
                }
                ?.joinToString("\n")

            // Prices
            // محاسبه مانده
            val balance =
                (order.finalPayment?.digitsOnly()
                    ?.toLongOrNull() ?: 0L) -
                        (order.discount?.digitsOnly()
                            ?.toLongOrNull() ?: 0L)

            // A shipping cost of -1 means free shipping
            val shippingCost =
                if (order.shippingCost.digitsOnly().toLongOrNull() == -1L)
                    // When the parsed cost equals -1, the localized free label replaces the raw
                    // string; otherwise the original text, possibly null, falls through to the "-"
                    // default below.
                    context.getString(AppStrings.free)
                else order.shippingCost

            // The balance row is final payment minus discount, each passed through digitsOnly and
            // parsed as a Long, with null or unparsable values counting as 0. If those yield
            // 120000 and 20000, the row shows formatThousands(100000), and any negative result
            // shows "0". Rows appear in this list order.
            val priceDetails = listOf(

                context.getString(
                    AppStrings.text_total_amount,
                    order.totalPrice ?: "-"
                ),

                context.getString(
                    AppStrings.text_shipping_fee,
                    shippingCost ?: "-"
                ),

                context.getString(
                    AppStrings.text_discount,
                    order.discount ?: "-"
                ),

                context.getString(
                    AppStrings.text_final_payment,
                    order.finalPayment ?: "-"
                ),

                context.getString(
                    AppStrings.text_used_credit,
                    order.usedCredit ?: "-"
                ),

                context.getString(
                    AppStrings.text_additional_tax,
                    order.additionalTax ?: "-"
                ),

                context.getString(
                    AppStrings.text_balance,
                    if (balance < 0) "0"
                    else AppUtils.formatThousands(balance)
                ),

                context.getString(
                    AppStrings.text_shipping_method,
                    order.shippingMethod?.info ?: "-"
                )
            )

            binding.priceDetailsTextView.text =
                priceDetails.joinToString("\n")


            // State
            binding.orderStateTextView.text = context.getString(
                AppStrings.l_state,
                order.orderState ?: "-"
            )


            // Copy Post
            binding.goToPostWebSiteTextView.setVisible(
                !order.postRefCode.isNullOrEmpty()
            )

            // The tracking-code row and the tracking-site link share one rule: both show only when
            // postRefCode is non-empty.
            binding.postRefCodeTextView.setVisible(
                !order.postRefCode.isNullOrEmpty()
            )

            binding.postRefCodeTextView.text = context.getString(
                AppStrings.l_code_track,
                order.postRefCode
            )

            binding.postRefCodeTextView.setOnClickListener {

                // The clipboard service is looked up from the clicked view's context at click
                // time.
                val clipboardManager =
                    binding.postRefCodeTextView.context.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager

                // The copied code comes from the order captured in this bind, and the listener is
                // replaced on each bind, so a recycled holder copies the code of the order it
                // currently shows.
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        "",
                        order.postRefCode
                    )
                )

                AppUtils.showToastMessage(
                    binding.postRefCodeTextView.context.getString(
                        AppStrings.reference_code_copied
                    )
                )
            }


            // Order Note
            binding.messageTextView.text = context.getString(
                AppStrings.text_order_note,
                order.message ?: "-"
            )

            // Opens a fixed tracking site through openUrl on the clicked view's context; the
            // listener is set even while the link is hidden.
            binding.goToPostWebSiteTextView.setOnClickListener {

                it.context.openUrl(
                    "http://newtracking.post.ir/"
                )
            }
        }
    }
}
