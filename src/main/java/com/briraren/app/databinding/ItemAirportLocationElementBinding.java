package com.briraren.app.databinding;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.viewbinding.ViewBinding;

/**
 * The item's root view is itself the CheckedTextView, so nothing is looked up.
 */
public final class ItemAirportLocationElementBinding implements ViewBinding {

    public final CheckedTextView root;

    public ItemAirportLocationElementBinding(CheckedTextView root) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
