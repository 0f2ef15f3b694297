/*
 * Binds each Product in the given list to an item_home_category row, showing its name and the path
 * of its first ProductImage loaded by Glide. A tap starts CategoryActivity with the whole product
 * serialized by Gson under the "product" extra. The adapter keeps the caller's list reference, so
 * changes to that list show only after the caller notifies the adapter.
 */
package adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.R;
import com.alvalin.instachap.controller.category.CategoryActivity;
import com.alvalin.instachap.model.Product;
import com.alvalin.instachap.model.ProductImage;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

/** Home screen category rows: picture and name; a tap opens the category with its product JSON. */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final List<Product> categories;

    public CategoryAdapter(List<Product> categories) {
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Product category = categories.get(position);
        holder.name.setText(category.getName());
        List<ProductImage> photos = category.getProductImages();
        // With a null or empty image list, Glide gets a null model and clears the view, so a
        // recycled row does not keep an earlier category's picture.
        Glide.with(holder.image).load(photos == null || photos.isEmpty() ? null : photos.get(0).getPath()).into(holder.image);
        // The listener captures this position's category and is replaced on every rebind; the JSON
        // is built at tap time, not at bind time.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), CategoryActivity.class).putExtra("product", new Gson().toJson(category))));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.categoryImage);
            name = view.findViewById(R.id.categoryName);
        }
    }
}
