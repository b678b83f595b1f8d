package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Same shape as the damage type binding: root, list and toolbar.
 */
public final class FragmentNewDamageSelectZoneBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final RecyclerView list;
    public final MaterialToolbar toolbar;

    /**
     * The app bar and the text view are accepted but not kept.
     */
    public FragmentNewDamageSelectZoneBinding(ConstraintLayout root, AppBarLayout layout, RecyclerView list, MaterialToolbar toolbar, TextView view) {
        this.root = root;
        this.list = list;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
