/*
 * Shows the user's shopping cart. It loads the cart from CartManager or from a JSON string passed
 * in the starting intent, parses it with Gson into a CartResponse, and binds the items, the total
 * and the suggestions to the views. onCreate inflates the binding and then calls setupListeners,
 * which chooses between those two sources. Count changes, description edits and deletions made
 * from the list are sent through CartManager, and each success is followed by getCart(true), which
 * refills the existing cartItems list and redraws the existing adapter instead of building a new
 * one. Back navigation hands the last raw cart JSON to MainActivity.
 */
package com.alvalin.instachap.controller.cart;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alvalin.instachap.controller.address.AddressActivity;
import com.alvalin.instachap.controller.main.MainActivity;
import com.alvalin.instachap.controller.product_type.ArrangeProductActivity;
import com.alvalin.instachap.model.CartItem;
import com.alvalin.instachap.model.CartResponse;
import com.alvalin.instachap.model.CartSuggestions;
import com.alvalin.instachap.model.PopupMessage;
import com.alvalin.instachap.model.SuggestionProduct;
import com.alvalin.instachap.model.TemporalDataBase;
import com.alvalin.instachap.model.api.manager.CartManager;

import base.BaseActivity;

import com.alvalin.instachap.databinding.ActivityCartBinding;
import com.alvalin.instachap.databinding.ConnectionBinding;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.cart.CartAdapter;
import app.util.AppPreferences;
import app.util.AppUtils;

import res.AppStrings;
import res.LayoutIds;
import res.ViewIds;

public final class CartActivity extends BaseActivity {
    private CartAdapter cartItemAdapter;
    /**
     * Created on the first non-update bind and only refilled after that, so update paths assume it
     * and cartItemAdapter already exist.
     */
    private ArrayList<CartItem> cartItems;
    /**
     * Reused across binds; it is cleared and refilled only when the response carries a product
     * list.
     */
    private List<SuggestionProduct> suggestionProducts = new ArrayList<>();
    private long totalPrice;
    private PopupMessage popupMessage;
    /**
     * Raw text of the most recent cart response, forwarded to MainActivity by onBackPressed.
     */
    private String lastCartJson;
    private ActivityCartBinding binding;
    
    private ActivityResultLauncher<Intent> editItemLauncher;
    private final ActivityResultLauncher<Intent> refreshLauncher;
    /**
     * Both launchers are registered here because AndroidX requires registration before the
     * activity reaches the STARTED state; registering later, for example inside a click handler,
     * throws.
     */
    public CartActivity() {
        super();
        
        // Deletes the cart item at the position returned by the started screen.
        this.editItemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult it) -> {
            int resultCode = it.getResultCode();
            if (resultCode == RESULT_OK) {
                Intent data = it.getData();
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Objects.requireNonNull(extras);
                    // Bundle.getInt falls back to 0 when the key is missing, so a result without
                    // "position" deletes the first row.
                    int position = extras.getInt("position");
                    deleteCartItem(position);
                }
            }
        });
        
        // Reloads the cart when the edited item reports result code 2.
        this.refreshLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // Only this result code triggers a reload; RESULT_OK and RESULT_CANCELED leave the
            // list as it is.
            if (result.getResultCode() == 2) {
                getCart(true);
            }
        });
    }




    /**
     * When isFromUpdate is true, the response is bound into the existing list and adapter. The
     * retry callback always passes false, so a load retried after a connection error rebuilds the
     * adapter.
     */
    private final void getCart(boolean isFromUpdate) {
        ConnectionBinding connectionBinding = binding.connection;
        if (AppUtils.INSTANCE.checkConnectionOrRetry(this, connectionBinding.connectionErrorView, () -> {
            getCart(false);
            return Unit.INSTANCE;
        })) {
            // Request body identifying the cart and device; the cart code and token come from
            // stored preferences.
            JsonObject params = new JsonObject();
            params.addProperty("CartCode", AppPreferences.INSTANCE.getCartCode());
            params.addProperty("UserDeviceId", AppPreferences.INSTANCE.getFirebaseToken());
            params.addProperty("OS", "Android");
            params.addProperty("AppVersion", "android-20805");

            // The success callback receives the raw response text. On failure, only the "501"
            // value opens the error screen, and any other failure is ignored here.
            CartManager.INSTANCE.getCart(
                true,
                this,
                params,
                (text) -> {
                    bindCartResponse(isFromUpdate, text);
                    return Unit.INSTANCE;
                },
                (it) -> {
                    if (it.equals("501")) {
                        AppUtils.INSTANCE.openErrorScreen(this);
                    }
                    return Unit.INSTANCE;
                }
            );
        }
    }

    /**
     * Parses the response and updates the shared state (lastCartJson, popupMessage, totalPrice,
     * cartItems) before touching the views, so the summary line below reads the new values.
     */
    private final void bindCartResponse(boolean isFromUpdate, String responseText) {
        lastCartJson = responseText;
        CartResponse cartResponse = new Gson().fromJson(responseText, CartResponse.class);
        // A null or empty cart still runs the rest of the method, so the summary shows zero items;
        // this method only hides the bottom bar and never shows it again.
        if (cartResponse.getCartItems() == null || cartResponse.getCartItems().isEmpty()) {
            AppUtils.INSTANCE.showToast(AppStrings.cartIsEmpty);
            binding.bottomLayout.setVisibility(View.GONE);
        }
        popupMessage = cartResponse.getPopupMessage();
        totalPrice = cartResponse.calculatedTotalPrice();
        if (!isFromUpdate) {
            cartItems = new ArrayList<>();
            if (cartResponse.getCartItems() != null) {
                cartItems.addAll(cartResponse.getCartItems());
            }
            RecyclerView recyclerView = binding.cartRecyclerView;
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter gets the total only when it is built; later updates hand the reloaded
            // items to this list and adapter.
            CartAdapter adapter = new CartAdapter(totalPrice);
            adapter.submitList(cartItems);
            adapter.setOnCountChanged((item) -> {
                updateItemCount(item);
                return Unit.INSTANCE;
            });
            adapter.setOnDescriptionClick((item) -> {
                showDescriptionDialog(adapter, item);
                return Unit.INSTANCE;
            });
            adapter.setOnDeleteClick((position) -> {
                confirmDeleteItem(position);
                return Unit.INSTANCE;
            });

            // Fast-type items ignore taps, and items with no photos only show a toast. With no
            // network the tap is silently dropped; otherwise the edit screen opens through
            // refreshLauncher so that its result can trigger a reload.
            adapter.setOnItemClick((cartItem, position) -> {
                if (cartItem.isFastTypeItem()) return Unit.INSTANCE;
                if (cartItem.getPicCount() <= 0) {
                    AppUtils.INSTANCE.showToast(AppStrings.noPhotosInItem);
                    return Unit.INSTANCE;
                }
                if (AppUtils.INSTANCE.isNetworkAvailable(recyclerView.getContext())) {
                    refreshLauncher.launch(getEditItemIntent(cartItem));
                }
                return Unit.INSTANCE;
            });
            cartItemAdapter = adapter;
            recyclerView.setAdapter(adapter);
        } else {
            // Refills the same list object instead of assigning a new one, then redraws
            // everything, because the adapter was built around the first list.
            cartItems.clear();
            if (cartResponse.getCartItems() != null) {
                cartItems.addAll(cartResponse.getCartItems());
            }
            cartItemAdapter.notifyDataSetChanged();
        }

        TextView totalPriceView = binding.totalPriceText;
        // Fills the summary template with the item count, the total formatted by formatThousands
        // and the stored currency title; for example, three items give a count argument of 3.
        totalPriceView.setText(getString(
            AppStrings.cartSummary,
            cartItems.size(),
            AppUtils.INSTANCE.formatThousands(totalPrice),
            AppPreferences.INSTANCE.getCurrencyTitle()
        ));
        CartSuggestions cartSuggestions = cartResponse.getCartSuggestions();
        // When suggestions are present, the section is shown and the slider is rebuilt. A null
        // product list keeps the earlier contents, so four products from a previous load would
        // still be displayed.
        if (cartSuggestions != null) {
            binding.suggestLayout.setVisibility(View.VISIBLE);
            List<SuggestionProduct> products = cartSuggestions.getSuggestionProducts();
            if (products != null) {
                suggestionProducts.clear();
                suggestionProducts.addAll(products);
            }
            AppUtils.INSTANCE.setupSuggestSlider(
                suggestionProducts,
                cartSuggestions.getHeadline(),
                this,
                binding.pager,
                binding.suggestLayout,
                binding.headerTextView,
                binding.indicator
            );
        }
    }

    /**
     * The deletion runs only from the confirm callback; cancelling the dialog leaves the cart
     * unchanged.
     */
    private final void confirmDeleteItem(int position) {
        AppUtils.INSTANCE.showFlaggedConfirmDialog(
            this,
            AppStrings.deleteCartItemQuestion,
            true,
            () -> {
                deleteCartItem(position);
                return Unit.INSTANCE;
            },
            true
        );
    }

    /**
     * If the list was never loaded, the screen closes instead. Otherwise position must be a valid
     * index, and a null item code is sent as an empty string.
     */
    private final void deleteCartItem(int position) {
        if(cartItems == null) { finish(); return; }
        String cartItemCode = cartItems.get(position).getCartItemCode();
        CartManager.INSTANCE.deleteCartItem(
            this,
            cartItemCode == null ? "" : cartItemCode,
            (text) -> {
                // Removes the row locally first, then notifies the removal and the shifted rows
                // after it so the animation matches. The follow-up getCart(true) then replaces the
                // list with the server's version.
                cartItems.remove(position);
                cartItemAdapter.notifyItemRemoved(position);
                cartItemAdapter.notifyItemRangeChanged(position, cartItems.size());
                getCart(true);
                return Unit.INSTANCE;
            },
            (it) -> {
                if (it.equals("501")) {
                    AppUtils.INSTANCE.openErrorScreen(this);
                } else {
                    AppUtils.INSTANCE.showToast(AppStrings.deleteCartItemError);
                }
                return Unit.INSTANCE;
            }
        );
    }
    
    /**
     * Besides wiring clicks, this starts the first cart load, so it must run after binding is
     * assigned in onCreate.
     */
    public final void setupListeners() {
        binding.backIcon.setOnClickListener(v -> onBackPressed());
        binding.backButton.setOnClickListener(v -> onBackPressed());

        // Logs the confirm event first. If the last response carried a popup message, the address
        // screen opens only from that popup's callback.
        binding.confirmButton.setOnClickListener(v -> {
            AppUtils.INSTANCE.logAnalyticsEvent(this, "confirm_cart");
            if (popupMessage != null) {
                AppUtils.INSTANCE.showPopupMessage(
                    this,
                    popupMessage,
                    () -> {
                        startActivity(new Intent(this, AddressActivity.class));
                        return Unit.INSTANCE;
                    }
                );
            } else {
                startActivity(new Intent(this, AddressActivity.class));
            }
        });

        // A non-empty "cart_item" extra is bound directly without a network call; a missing or
        // empty one falls back to fetching the cart.
        if (!getIntent().hasExtra("cart_item") || TextUtils.isEmpty(getIntent().getStringExtra("cart_item"))) {
            getCart(false);
        } else {
            bindCartResponse(false, getIntent().getStringExtra("cart_item"));
        }
    }

    /**
     * Sends the count currently stored on the item as a string, then reloads so the total and the
     * summary reflect the server's result.
     */
    private final void updateItemCount(CartItem item) {
        JsonObject params = new JsonObject();
        params.addProperty("CartItemCode", item.getCartItemCode());
        params.addProperty("ItemCount", String.valueOf(item.getItemCount()));

        CartManager.INSTANCE.updateCartItemsCount(
            this,
            params,
            (text) -> {
                getCart(true);
                return Unit.INSTANCE;
            },
            (it) -> {
                if (it.equals("501")) {
                    AppUtils.INSTANCE.openErrorScreen(this);
                }
                return Unit.INSTANCE;
            }
        );
    }

    /**
     * Builds the dialog, pre-filling the item's existing description and requesting the soft
     * keyboard. Saving sends the text to the server through updateCartDescription.
     */
    private final void showDescriptionDialog(CartAdapter adapter, CartItem cartItem) {
        final Dialog descriptionDialog = new Dialog(this);
        if (descriptionDialog.getWindow() != null) {
            descriptionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        descriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        descriptionDialog.setContentView(LayoutIds.dialogCartDescription);
        descriptionDialog.setCancelable(true);
        
        EditText descriptionEditText = descriptionDialog.findViewById(ViewIds.descriptionEditText);
        TextView cancelButton = descriptionDialog.findViewById(ViewIds.cancelTextView);
        TextView saveButton = descriptionDialog.findViewById(ViewIds.saveTextView);
        ImageView clearButton = descriptionDialog.findViewById(ViewIds.clearImageView);
        
        if (cartItem.getProductDescription() != null) {
            descriptionEditText.setText(cartItem.getProductDescription());
        }
        descriptionEditText.requestFocus();
        
        if (descriptionDialog.getWindow() != null) {
            descriptionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        
        clearButton.setOnClickListener(v -> descriptionEditText.setText(""));
        
        // Enter on key-down reuses the save handler. Returning false lets the EditText process the
        // key as well.
        descriptionEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                saveButton.callOnClick();
            }
            return false;
        });
        
        // The adapter is redrawn immediately, and the server reload triggered by
        // updateCartDescription refreshes the list again when it succeeds.
        saveButton.setOnClickListener(v -> {
            descriptionDialog.dismiss();
            updateCartDescription(cartItem, descriptionEditText.getText().toString());
            adapter.notifyDataSetChanged();
        });
        
        cancelButton.setOnClickListener(v -> descriptionDialog.dismiss());
        descriptionDialog.show();
        Objects.requireNonNull(descriptionDialog.getWindow());
        // The transparent background is applied after show(), once the window exists;
        // requireNonNull fails fast if it does not.
        descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private final void updateCartDescription(CartItem item, String description) {
        JsonObject params = new JsonObject();
        // A null item code is sent as an empty string so the request always carries the field.
        params.addProperty("CartItemCode", item.getCartItemCode() != null ? item.getCartItemCode() : "");
        params.addProperty("Description", description);

        CartManager.INSTANCE.updateCartDescription(
            this,
            params,
            (text) -> {
                getCart(true);
                return Unit.INSTANCE;
            },
            (it) -> {
                if (it.equals("501")) {
                    AppUtils.INSTANCE.openErrorScreen(this);
                }
                return Unit.INSTANCE;
            }
        );
    }

    /**
     * The edit screen receives the whole item as JSON plus a flag marking that it was opened from
     * the cart.
     */
    private final Intent getEditItemIntent(CartItem cartItem) {
        return new Intent(this, ArrangeProductActivity.class)
            .putExtra("cart_item", new Gson().toJson(cartItem))
            .putExtra("is_from_cart", true);
    }

    /**
     * super is not called, so this activity is not finished here. MainActivity is brought to the
     * front, or started, with the last cart JSON, or an empty string if no cart was ever bound.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class)
            .putExtra("cart_item", lastCartJson != null ? lastCartJson : "")
            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        
        // Clears the shared list of photo ids to delete each time this screen is created, before
        // any cart data is bound.
        TemporalDataBase.INSTANCE.getPhotoIdsToDelete().clear();
        setupListeners();
    }
}
