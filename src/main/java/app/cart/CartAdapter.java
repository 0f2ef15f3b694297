/*
 * Shows cart items in a RecyclerView, with a diff callback that decides when rows match as new
 * lists arrive. Each row's view holder fills in the name, image, quantity and prices from a
 * CartItem, and wires its controls to handler functions that the host stores through the setOn
 * methods. Count buttons change the CartItem in place, pass it to the update handler and shift a
 * running total held by the adapter. Decreasing from a count of one, or long-pressing a
 * non-fast-type row, passes the row position to the delete handler instead. Every handler must be
 * stored before its first use, because each getter throws while its handler is unset.
 */
package app.cart;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.model.CartItem;
import com.alvalin.instachap.model.Photo;

import com.bumptech.glide.request.RequestOptions;

import com.alvalin.instachap.databinding.CartItemBinding;

import java.util.ArrayList;
import java.util.Collection;

import app.util.AppPreferences;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import res.AppDrawables;
import res.AppStrings;

/**
 * The running total starts at the value given to the constructor, and rows come from the lists
 * submitted to ListAdapter.
 */
public final class CartAdapter extends ListAdapter<CartItem, CartAdapter.CartItemViewHolder> {
    /**
     * Changed only by addToTotal, one unit price per count step; it is never recomputed from the
     * current list.
     */
    private long totalPrice;
    /**
     * The four handler fields are public, so they can be set directly or through the setters, and
     * each matching getter throws while its field is null.
     */
    public Function1 updateCartItemHandler;
    public Function1 onDeleteHandler;
    public Function2 onItemClickedHandler;
    public Function1 onUpdateDescriptionHandler;

    public CartAdapter(long totalPrice) {
        // One shared callback instance serves every adapter, since it holds no state.
        super(CartDiffCallback.INSTANCE);
        this.totalPrice = totalPrice;
    }

    // Lets the view holder's static click handlers adjust the running total.
    public static final void updateTotal(CartAdapter adapter, long amount) {
        // The decrement handler passes a negative amount here, which lowers the total.
        adapter.addToTotal(amount);
    }

    private final void addToTotal(long amount) {
        this.totalPrice += amount;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        CartItemBinding binding = CartItemBinding.inflate(inflater, parent, false);
        return new CartItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position) {
        // getItem reads from the list most recently submitted to ListAdapter.
        CartItem item = getItem(position);
        holder.bind(item);
    }

    public final void storeUpdateCartItem(Function1 handler) {
        this.updateCartItemHandler = handler;
    }

    public final void storeOnDelete(Function1 handler) {
        this.onDeleteHandler = handler;
    }

    public final void storeOnItemClicked(Function2 handler) {
        this.onItemClickedHandler = handler;
    }

    /**
     * Each public setOn method only forwards its handler to the matching store method.
     */
    public final void setOnCountChanged(Function1<CartItem, Unit> updateCartItem) {
        storeUpdateCartItem(updateCartItem);
    }

    public final Function1 getUpdateCartItem() {
        Function1 handler = this.updateCartItemHandler;
        if (handler != null) {
            return handler;
        }
        // This Kotlin helper throws UninitializedPropertyAccessException, so the null return is
        // never reached and callers get either a handler or an exception.
        Intrinsics.throwUninitializedPropertyAccessException("updateCartItem");
        return null;
    }

    public final void setOnDeleteClick(Function1<Integer, Unit> onDelete) {
        storeOnDelete(onDelete);
    }

    public final Function1 getOnDelete() {
        Function1 handler = this.onDeleteHandler;
        if (handler != null) {
            return handler;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onDelete");
        return null;
    }

    public final void setOnItemClick(Function2<CartItem, Integer, Unit> onItemClicked) {
        storeOnItemClicked(onItemClicked);
    }

    public final Function2 getOnItemClicked() {
        Function2 handler = this.onItemClickedHandler;
        if (handler != null) {
            return handler;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onItemClicked");
        return null;
    }

    public final void setOnDescriptionClick(Function1<CartItem, Unit> onUpdateDescription) {
        storeOnUpdateDescription(onUpdateDescription);
    }

    public final void storeOnUpdateDescription(Function1 handler) {
        this.onUpdateDescriptionHandler = handler;
    }

    public final Function1 getOnUpdateDescription() {
        Function1 handler = this.onUpdateDescriptionHandler;
        if (handler != null) {
            return handler;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onUpdateDescription");
        return null;
    }

    private static final class CartDiffCallback extends DiffUtil.ItemCallback<CartItem> {
        public static final CartDiffCallback INSTANCE = new CartDiffCallback();

        @Override
        public boolean areItemsTheSame(CartItem oldItem, CartItem newItem) {
            // Two entries count as the same row only when id, product code and photo list all
            // match. Changing an item's photos therefore makes DiffUtil treat it as a removal plus
            // an insertion, not an in-place update.
            return oldItem.getId() == newItem.getId()
                    && Intrinsics.areEqual(oldItem.getProductCode(), newItem.getProductCode())
                    && Intrinsics.areEqual(oldItem.getPhotos(), newItem.getPhotos());
        }

        @Override
        public boolean areContentsTheSame(CartItem oldItem, CartItem newItem) {
            // Compares whole items through equals, so any field difference causes the row to be
            // rebound.
            return Intrinsics.areEqual(oldItem, newItem);
        }
    }

    /**
     * An inner class, so bind can reach the enclosing adapter for its handlers and running total.
     */
    public final class CartItemViewHolder extends RecyclerView.ViewHolder {
        private final CartItemBinding binding;

        public CartItemViewHolder(CartItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Redraws every view of the recycled row from cartItem. When the count is based on the
         * order count, quantity text shows the item count alone; otherwise it shows item count
         * times picture count, so 3 items of 10 pictures each show 30. The total line formats the
         * item's total price and appends the currency title.
         */
        public final void bind(final CartItem cartItem) {
            CartItemBinding binding = this.binding;
            CartAdapter adapter = CartAdapter.this;

            Context context = binding.getRoot().getContext();

            // Show/hide views based on fast type
            boolean isFastType = cartItem.isFastTypeItem();
            // A fast-type row replaces the product detail block with a single name line, and a
            // null name shows as empty text.
            binding.productDetailsLayout.setVisibility(isFastType ? View.GONE : View.VISIBLE);
            binding.fastTypeNameTextView.setVisibility(cartItem.isFastTypeItem() ? View.VISIBLE : View.GONE);
            if (cartItem.isFastTypeItem()) {
                String fastTypeName = cartItem.getProductName();
                binding.fastTypeNameTextView.setText(fastTypeName != null ? fastTypeName : "");
            }

            // Handle price display
            if (Intrinsics.areEqual(cartItem.getOrderCrop(), true)) {
                // Because areEqual is compared against true, a null or false crop flag counts as
                // no crop and hides the crop price block.
                binding.cropPriceLayout.setVisibility(View.VISIBLE);
                bindPrices(binding.totalCropPriceTextView, binding.totalCropPriceWithDiscountTextView, cartItem.getTotalCropPrice(), cartItem.getTotalCropPriceWithDiscount());
            } else {
                binding.cropPriceLayout.setVisibility(View.GONE);
            }

            // Determine image source
            Collection<Photo> photos = cartItem.getPhotos();

            Object image;
            // With no photos, the built-in no-image drawable is loaded. Otherwise the first
            // photo's thumbnail path is used, and the non-empty check makes index 0 valid.
            if (photos == null || photos.isEmpty()) {
                image = AppDrawables.NO_IMAGE;
            } else {
                ArrayList<Photo> photoList = cartItem.getPhotos();
                image = photoList.get(0).getThumbPath();
                if (image == null) {
                    image = "";
                }
            }

            // The placeholder drawable shows while the image loads and again if loading fails.
            com.bumptech.glide.Glide.with(context)
                    .load(image)
                    .apply(new RequestOptions().error(AppDrawables.PLACEHOLDER).placeholder(AppDrawables.PLACEHOLDER))
                    .into(binding.productImageView);

            // Set quantity text
            binding.quantityTextView.setText(
                    Intrinsics.areEqual(cartItem.getCalculateBaseOnOrderCount(), true)
                            ? context.getString(AppStrings.orderCountFormat, cartItem.getItemCount())
                            : context.getString(AppStrings.photoCountFormat, cartItem.getItemCount() * cartItem.getPicCount())
            );

            // Bind prices
            bindPrices(binding.itemPriceTextView, binding.discountTextView, cartItem.getUnitPrice(), cartItem.getDiscountedPrice());

            // Set total price
            binding.totalPriceTextView.setText(context.getString(AppStrings.totalPriceFormat, AppUtils.INSTANCE.formatThousands(cartItem.getItemTotalPrice()))
                    + " " + AppPreferences.INSTANCE.getCurrencyTitle());

            // Set product name and count
            String productName = cartItem.getProductName();
            binding.productNameTextView.setText(productName != null ? productName : "");
            // The increment and decrement handlers also rewrite this count view directly, without
            // a rebind.
            binding.itemCountTextView.setText(String.valueOf(cartItem.getItemCount()));

            // A null or empty description falls back to a string resource, and tapping the text
            // sends the item to the description handler.
            CharSequence productDescription = cartItem.getProductDescription();
            binding.descriptionTextView.setText(
                    productDescription == null || productDescription.length() == 0
                            ? context.getString(AppStrings.emptyDescription)
                            : cartItem.getProductDescription()
            );

            // Set listeners
            binding.increaseButton.setOnClickListener(v -> CartItemViewHolder.onIncrementClick(context, cartItem, binding, adapter, v));
            // These listeners capture this cartItem and binding, so each bind replaces them and a
            // recycled row cannot act on an earlier item.
            binding.decreaseButton.setOnClickListener(v -> CartItemViewHolder.onDecrementClick(context, cartItem, binding, adapter, this, v));
            binding.descriptionTextView.setOnClickListener(v -> CartItemViewHolder.onDescriptionClick(adapter, cartItem, v));
            // Row clicks go through the debounced listener, with ItemClickAction as the action;
            // long presses use a plain listener.
            AppUtils.INSTANCE.setDebouncedClickListener(binding.getRoot(), new ItemClickAction(adapter, cartItem, this));
            binding.getRoot().setOnLongClickListener(v -> CartItemViewHolder.onLongClick(cartItem, adapter, this, v));
        }

        /**
         * Does nothing without a network connection. Otherwise the count rises in place, the count
         * view updates at once, the update handler gets the same item object, and the total grows
         * by one unit price. For example, a unit price of 500 at count 2 becomes count 3, with 500
         * added to the total.
         */
        private static final void onIncrementClick(Context context, CartItem cartItem, CartItemBinding binding, CartAdapter adapter, View view) {
            if (AppUtils.INSTANCE.isNetworkAvailable(context)) {
                cartItem.setItemCount(cartItem.getItemCount() + 1);
                binding.itemCountTextView.setText(String.valueOf(cartItem.getItemCount()));
                adapter.getUpdateCartItem().invoke(cartItem);
                CartAdapter.updateTotal(adapter, cartItem.getUnitPrice());
            }
        }

        /**
         * Above a count of one, this mirrors the increment but subtracts the unit price. At
         * exactly one, the item is left unchanged and the delete handler gets the current
         * position, so removal is up to the host. Below one, nothing happens.
         */
        private static final void onDecrementClick(Context context, CartItem cartItem, CartItemBinding binding, CartAdapter adapter, CartItemViewHolder viewHolder, View view) {
            if (AppUtils.INSTANCE.isNetworkAvailable(context)) {
                if (cartItem.getItemCount() > 1) {
                    cartItem.setItemCount(cartItem.getItemCount() - 1);
                    binding.itemCountTextView.setText(String.valueOf(cartItem.getItemCount()));
                    adapter.getUpdateCartItem().invoke(cartItem);
                    CartAdapter.updateTotal(adapter, -cartItem.getUnitPrice());
                } else if (cartItem.getItemCount() == 1) {
                    adapter.getOnDelete().invoke(viewHolder.getAdapterPosition());
                }
            }
        }

        private static final void onDescriptionClick(CartAdapter adapter, CartItem cartItem, View view) {
            adapter.getOnUpdateDescription().invoke(cartItem);
        }

        /**
         * Returning false leaves a fast-type row's long press unconsumed. Other rows ask the
         * delete handler to remove them and consume the event.
         */
        private static final boolean onLongClick(CartItem cartItem, CartAdapter adapter, CartItemViewHolder viewHolder, View view) {
            if (cartItem.isFastTypeItem()) {
                return false;
            } else {
                adapter.getOnDelete().invoke(viewHolder.getAdapterPosition());
                return true;
            }
        }

        /**
         * When the prices differ, the discounted amount becomes the main price and the unit price
         * is shown struck through. For example, unit 1200 with discounted 1000 shows 1000 above a
         * struck-through 1200.
         */
        private static final void bindPrices(TextView priceTextView, TextView oldPriceTextView, long unitPrice, long discountedPrice) {
            if (discountedPrice != unitPrice) {
                priceTextView.setText(AppUtils.INSTANCE.formatThousands(discountedPrice) + " " + AppPreferences.INSTANCE.getCurrencyTitle());
                oldPriceTextView.setText(AppUtils.INSTANCE.formatThousands(unitPrice) + " " + AppPreferences.INSTANCE.getCurrencyTitle());
                oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // With equal prices, only one price is shown and the old-price text is emptied.
                oldPriceTextView.setText("");
                priceTextView.setText(AppUtils.INSTANCE.formatThousands(unitPrice) + " " + AppPreferences.INSTANCE.getCurrencyTitle());
            }
        }
    }

}
