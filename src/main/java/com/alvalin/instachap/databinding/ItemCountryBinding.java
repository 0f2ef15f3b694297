/*
 * Binds one country row: the root view and its name TextView, found once in the constructor.
 * inflate takes no parent, so the row is inflated detached, and its root's layout_ attributes are
 * not applied until a container adds it.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvalin.instachap.R;

/** View binding of layout/item_country.xml (a country row of the login picker). */
public final class ItemCountryBinding {
    private final View rootView;
    public final TextView countryName;

    private ItemCountryBinding(View rootView) {
        this.rootView = rootView;
        this.countryName = rootView.findViewById(R.id.countryName);
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemCountryBinding inflate(LayoutInflater inflater) {
        return new ItemCountryBinding(inflater.inflate(R.layout.item_country, null, false));
    }
}
