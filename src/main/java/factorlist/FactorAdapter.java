package factorlist;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.R;
import com.alvalin.instachap.model.FactorDomain;
import com.alvalin.instachap.model.FactorType;

import java.util.List;

/**
 * The invoice rows (FactorActivity): two columns, key and value, each a CharSequence that may carry
 * colour or typeface spans. The header row (Title) is bold on a tinted band, item rows are plain,
 * service rows (totals, tax, shipping) sit on a light grey band.
 */
public final class FactorAdapter extends RecyclerView.Adapter<FactorAdapter.FactorViewHolder> {
    private final List<FactorDomain> rows;

    public FactorAdapter(List<FactorDomain> rows) {
        this.rows = rows;
    }

    @Override
    public FactorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FactorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factor, parent, false));
    }

    @Override
    public void onBindViewHolder(FactorViewHolder holder, int position) {
        FactorDomain row = rows.get(position);
        holder.key.setText(row.getKey());
        holder.value.setText(row.getValue());
        boolean title = row.getType() == FactorType.Title;
        holder.key.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
        holder.value.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setBackgroundColor(title ? Color.parseColor("#E3F2FD")
                : row.getType() == FactorType.Service ? Color.parseColor("#F5F5F5") : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static final class FactorViewHolder extends RecyclerView.ViewHolder {
        final TextView key;
        final TextView value;

        FactorViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.factorKeyText);
            value = itemView.findViewById(R.id.factorValueText);
        }
    }
}
