package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

/**
 * The list is a RecyclerView and needs an adapter and a layout manager set elsewhere.
 */
public final class FragmentNewDamageSelectTypeBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final RecyclerView damageZoneRecycler;
    public final MaterialToolbar matToolbar;

    /**
     * The app bar and the text view are accepted but not kept.
     */
    public FragmentNewDamageSelectTypeBinding(ConstraintLayout root, AppBarLayout layout, RecyclerView list, MaterialToolbar toolbar, TextView view) {
        this.root = root;
        this.damageZoneRecycler = list;
        this.matToolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the list and the toolbar under [root] (the app bar and the text view are not kept); a missing view throws, naming its id. */
    public static FragmentNewDamageSelectTypeBinding bind(View root) {
        return new FragmentNewDamageSelectTypeBinding((ConstraintLayout) root, null, BindingViewsKt.need(root, R.id.damageZoneRecycler), BindingViewsKt.need(root, R.id.matToolbar), null);
    }
}
