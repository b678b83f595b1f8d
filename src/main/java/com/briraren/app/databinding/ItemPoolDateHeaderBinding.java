package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * The layout root is itself the header TextView, so rootView is the text shown.
 */
public final class ItemPoolDateHeaderBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final TextView rootView;

    public ItemPoolDateHeaderBinding(
        final TextView rootView,
        final TextView text
    ) {
        this.rootView = rootView;
    }

    @Override
    public android.view.View getRoot() {
        return this.rootView;
    }
}
