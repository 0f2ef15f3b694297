/*
 * Binds ShippingAddress entries to item_address rows and forwards row, edit and delete taps, with
 * the tapped index, to three optional listeners. The listeners are attached once per holder in its
 * constructor rather than on every bind. The delete listener receives only the index, so removing
 * the entry and notifying the adapter is left to the caller.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.R;
import com.alvalin.instachap.model.ShippingAddress;

import java.util.ArrayList;

/**
 * The stored shipping addresses (AddressListActivity). It keeps the caller's list itself, so the
 * caller's removeAt/set followed by a notify shows at once. A row tap selects the address; the
 * row's edit and delete words call their listeners.
 */
public final class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(ShippingAddress address, int index);
    }

    public interface OnItemEditListener {
        void onItemEdit(ShippingAddress address, int index);
    }

    public interface OnItemDeleteListener {
        /**
         * Only the position is passed; the caller looks up and removes the address itself.
         */
        void onItemDelete(int index);
    }

    private final ArrayList<ShippingAddress> addresses;
    /**
     * Each listener may stay null, and taps on its control are then ignored.
     */
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemEditListener onItemEditListener;
    private OnItemDeleteListener onItemDeleteListener;

    public AddressAdapter(ArrayList<ShippingAddress> addresses) {
        this.addresses = addresses;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setOnItemEditListener(OnItemEditListener listener) {
        this.onItemEditListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.onItemDeleteListener = listener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        ShippingAddress address = addresses.get(position);
        // A null name, address or mobile becomes empty text rather than a failure.
        holder.name.setText(address.getName() == null ? "" : address.getName());
        // City is made non-null before isEmpty(), which would throw on null. For example, city
        // "Paris" and line "1 Main St" show "Paris, 1 Main St", while an empty city shows just "1
        // Main St".
        String city = address.getCity() == null ? "" : address.getCity();
        String line = address.getAddress() == null ? "" : address.getAddress();
        holder.line.setText(city.isEmpty() ? line : city + ", " + line);
        holder.mobile.setText(address.getMobile() == null ? "" : address.getMobile());
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * The holder is an inner class so its click handlers can read the adapter's list and listener
     * fields when the tap happens, picking up listeners that are set after the holder was created.
     */
    final class AddressViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView line;
        final TextView mobile;

        AddressViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.addressNameText);
            line = itemView.findViewById(R.id.addressLineText);
            mobile = itemView.findViewById(R.id.addressMobileText);
            // The position is read when the tap comes, so rows shifted by a delete stay right.
            itemView.setOnClickListener(v -> {
                // NO_POSITION comes back while the row is being removed or while a full data
                // change is still pending, and such taps are dropped.
                int index = getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(addresses.get(index), index);
            });
            itemView.findViewById(R.id.addressEditButton).setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && onItemEditListener != null)
                    onItemEditListener.onItemEdit(addresses.get(index), index);
            });
            itemView.findViewById(R.id.addressDeleteButton).setOnClickListener(v -> {
                int index = getAdapterPosition();
                // A fast second tap during a removal animation yields NO_POSITION and is skipped,
                // which keeps a stale index from reaching the caller.
                if (index != RecyclerView.NO_POSITION && onItemDeleteListener != null)
                    onItemDeleteListener.onItemDelete(index);
            });
        }
    }
}
