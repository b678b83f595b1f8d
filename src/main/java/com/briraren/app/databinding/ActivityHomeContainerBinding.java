package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Exposes only the bottom navigation beyond the root.
 */
public final class ActivityHomeContainerBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final BottomNavigationView bottomNav;

    /**
     * The plain view and the inner layout are accepted but dropped. The two layout arguments share
     * a type, so their order matters.
     */
    public ActivityHomeContainerBinding(ConstraintLayout root, View view, BottomNavigationView bottomNav, ConstraintLayout constraintLayout) {
        this.root = root;
        this.bottomNav = bottomNav;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
