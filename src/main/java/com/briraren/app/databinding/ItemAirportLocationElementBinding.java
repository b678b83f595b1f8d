/*
 * Wraps a list item whose whole layout is a single CheckedTextView, so the binding keeps just that
 * root.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.viewbinding.ViewBinding;

import com.virtuo.preparators.R;

public final class ItemAirportLocationElementBinding implements ViewBinding {

    public final CheckedTextView root;

    public ItemAirportLocationElementBinding(CheckedTextView root) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Inflates item_airport_location_element into [parent] (attached only when [attachToParent]). */
    public static ItemAirportLocationElementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the inflated CheckedTextView itself, and
        // parent only supplies its layout parameters. A different root type in the layout makes
        // the cast throw ClassCastException.
        return new ItemAirportLocationElementBinding((CheckedTextView) inflater.inflate(R.layout.item_airport_location_element, parent, attachToParent));
    }
}
