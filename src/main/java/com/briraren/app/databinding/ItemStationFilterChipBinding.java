/*
 * Wraps a station filter chip whose layout root is a Material Chip. inflate creates the chip
 * detached, adds it to the parent on request and wraps it, while bind wraps a chip that already
 * exists. Both paths null-check the view and then cast it to Chip.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.virtuo.preparators.R;

public final class ItemStationFilterChipBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final Chip rootView;

    public ItemStationFilterChipBinding(
        final Chip rootView
    ) {
        this.rootView = rootView;
    }

    @Override
    public Chip getRoot() {
        return this.rootView;
    }

    public static ItemStationFilterChipBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Attach false makes the inflater return the chip itself. Adding it by hand afterwards
        // keeps rootView pointing at the chip.
        View rootView = inflater.inflate(R.layout.item_station_filter_chip, root, false);
        if (attachToRoot) {
            root.addView(rootView);
        }
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemStationFilterChipBinding((Chip) rootView);
    }

    /**
     * Binds a chip inflated elsewhere: the view itself is the root.
     */
    public static ItemStationFilterChipBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A view that is not a Chip throws ClassCastException here.
        return new ItemStationFilterChipBinding((Chip) rootView);
    }
}
