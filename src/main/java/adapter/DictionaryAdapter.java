/*
 * Shows DictionaryModel titles in item_dictionary rows and keeps a single selection by rewriting
 * each model's selected flag. Binding colours each title's background from that flag. select()
 * updates every flag, redraws the whole list, then calls the listener if one is set. The list is
 * the caller's own, so the caller sees the changed flags too.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.R;
import com.alvalin.instachap.model.DictionaryModel;

import java.util.ArrayList;

/**
 * Grid of settings choices (currencies or languages) with one selected entry. A tap selects the
 * tapped entry, clears the others and reports it to the listener.
 */
public final class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.ViewHolder> {

    public interface SelectListener {
        void onSelect(DictionaryModel dictionaryModel);
    }

    private final Context context;
    private final ArrayList<DictionaryModel> items;
    private SelectListener selectListener;

    public DictionaryAdapter(Context context, ArrayList<DictionaryModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DictionaryModel item = items.get(position);
        holder.title.setText(item.getTitle());
        // The colour follows the model's flag on every bind, so a recycled row never keeps another
        // entry's highlight.
        holder.title.setBackgroundColor(ContextCompat.getColor(context,
                item.isSelected() ? R.color.dictionary_selected : R.color.dictionary_unselected));
        holder.itemView.setOnClickListener(v -> select(item));
    }

    private void select(DictionaryModel selected) {
        for (DictionaryModel item : items) {
            // The comparison is by reference, so only the tapped object stays selected even if
            // titles repeat; for example, tapping the third of four entries leaves the flags
            // false, false, true, false.
            item.setSelected(item == selected);
        }
        // Any row may change colour, so the whole set is redrawn rather than a single item.
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelect(selected);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.dictionaryTitle);
        }
    }
}
