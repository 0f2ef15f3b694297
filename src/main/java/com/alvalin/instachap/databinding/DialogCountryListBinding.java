/*
 * Binds the country picker dialog's content, a single RecyclerView of countries. inflate builds
 * the tree with no parent, so the root's layout_ attributes go unused until a container attaches
 * it. The constructor finds the list once.
 */
package com.alvalin.instachap.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalin.instachap.R;

/** View binding of layout/dialog_country_list.xml (the login country picker dialog). */
public final class DialogCountryListBinding {
    private final View rootView;
    public final RecyclerView countryList;

    private DialogCountryListBinding(View rootView) {
        this.rootView = rootView;
        this.countryList = rootView.findViewById(R.id.countryList);
    }

    public View getRoot() {
        return rootView;
    }

    public static DialogCountryListBinding inflate(LayoutInflater inflater) {
        return new DialogCountryListBinding(inflater.inflate(R.layout.dialog_country_list, null, false));
    }
}
