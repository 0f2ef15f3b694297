/*
 * Shows one category's products and sub-categories together in a vertical list. onCreate runs
 * readIntentData, setupViews and loadProducts in that order. The category code can come from a
 * deep-link URI's categoryId query parameter, a "category" extra, or the code of a Product passed
 * as JSON in the "product" extra; setupViews copies that product code over, so it must run before
 * loadProducts. The loaded response is parsed into a CategoryItem, whose products and categories
 * are merged into one list for a ProductAdapter. Views are looked up through findCachedView, which
 * keeps found views in viewCache.
 */
package com.alvalin.instachap.controller.category;

import base.BaseActivity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.alvalin.instachap.R;
import com.alvalin.instachap.model.CategoryItem;
import com.alvalin.instachap.model.Product;
import com.alvalin.instachap.model.api.manager.ProductManager;

import productlist.ProductAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CategoryActivity extends BaseActivity {

    private String categoryCode;
    private Product product;
    private ProductAdapter productAdapter;

    public CategoryActivity() {
        super();
    }

    private final void loadProducts() {
        // Throws if none of the intent sources produced a code, for example an intent with no data
        // and no extras, or a product whose code is null.
        Intrinsics.checkNotNull(categoryCode);
        // The bridge invoke(Object) casts the response to String and returns Unit, as Function1
        // requires; the typed invoke below does the work.
        ProductManager.INSTANCE.loadCategory(this, categoryCode, new Function1() {
            @Override
            public Object invoke(Object p1) {
                invoke((String) p1);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                CategoryItem categoryItem = new Gson().fromJson(it, CategoryItem.class);

                // Products and sub-categories are shown together in one list
                List<Product> items = new ArrayList();

                // Products are added before categories, so the list shows all products first and
                // then the sub-categories; a null list is skipped.
                if (categoryItem.getProducts() != null)
                    items.addAll(categoryItem.getProducts());

                if (categoryItem.getCategories() != null) {
                    items.addAll(categoryItem.getCategories());
                }

                // A new adapter is built on each load and replaces whatever adapter the list had.
                productAdapter = new ProductAdapter(CategoryActivity.this, items);

                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.category_list);
                recyclerView.setAdapter(productAdapter);
            }
        });
    }

    private final void readIntentData () {

        Uri uri = getIntent().getData();

        // A deep-link URI takes precedence over extras, and only the deep link sets the fixed
        // category title; a "product" extra is checked before a "category" extra.
        if (uri != null) {
            categoryCode = uri.getQueryParameter("categoryId");
            ((TextView) findCachedView(R.id.toolbar_title)).setText(getString(R.string.category_title));
        } else if (getIntent().hasExtra("product")) {
            String json = getIntent().getStringExtra("product");

            product = new Gson().fromJson(json, Product.class);
        }
        else if (getIntent().hasExtra("category")) {
            categoryCode = getIntent().getStringExtra("category");
        }
    }

    private static final void onBackClick (CategoryActivity activity, View view) {
        activity.finish();
    }

    private final void setupViews() {
        ((ImageView) findCachedView(R.id.back_button)).setOnClickListener(view -> onBackClick(this, view));

        // A product passed in gives the toolbar its name, or an empty title when the name is null,
        // and overrides any categoryCode with the product's code.
        if (product != null) {
            ((TextView) findCachedView(R.id.toolbar_title)).setText(product.getName() == null ? "" :
                    product.getName());

            categoryCode = product.getCode();
        }

        ((RecyclerView) findCachedView(R.id.category_list)).setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        readIntentData();
        setupViews();
        loadProducts();
    }

    /**
     * Keyed by the Integer view id; a view is cached only when findViewById returns non-null, so a
     * missing id is searched again on each call.
     */
    public Map viewCache = new LinkedHashMap();

    // Finds a view by id, remembering found views for later lookups
    public View findCachedView(int id) {
        View view = (View) viewCache.get(Integer.valueOf(id));

        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(Integer.valueOf(id), view);
            }
        }
        return view;
    }
}
