package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * The list is a RecyclerView and needs an adapter and a layout manager set elsewhere.
 */
public final class FragmentNewDamageSelectTypeBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final RecyclerView list;
    public final MaterialToolbar toolbar;

    /**
     * The app bar and the text view are accepted but not kept.
     */
    public FragmentNewDamageSelectTypeBinding(ConstraintLayout root, AppBarLayout layout, RecyclerView list, MaterialToolbar toolbar, TextView view) {
        this.root = root;
        this.list = list;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
