/*
 * Wraps a row click as a no-argument Kotlin function so it can be handed to the debounced click
 * listener. When invoked, it forwards the bound item and the holder's current position to the
 * adapter's item-click handler.
 */
package app.cart;

import com.alvalin.instachap.model.CartItem;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ItemClickAction extends Lambda implements Function0 {
    final CartAdapter adapter;
    final CartItem cartItem;
    final CartAdapter.CartItemViewHolder viewHolder;

    ItemClickAction(CartAdapter adapter, CartItem cartItem, CartAdapter.CartItemViewHolder viewHolder) {
        // Arity zero matches the Function0 interface.
        super(0);
        this.adapter = adapter;
        this.cartItem = cartItem;
        this.viewHolder = viewHolder;
    }

    public final void invokeItemClick() {
        // The adapter position is read when the click fires, not when the row was bound.
        this.adapter.getOnItemClicked().invoke(this.cartItem, this.viewHolder.getAdapterPosition());
    }

    @Override // functions.Function0
    public Object invoke() {
        // invoke must return a value, so Unit stands for no result.
        invokeItemClick();
        return Unit.INSTANCE;
    }
}
