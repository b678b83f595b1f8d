/*
 * Wraps a pool date header whose layout root is the TextView itself, so there are no children to
 * look up. inflate builds the view, adds it to the parent if asked, and hands it to bind.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.virtuo.preparators.R;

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
    public TextView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates item_pool_date_header; its root is the header text itself.
     */
    public static ItemPoolDateHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the header, not the parent, before bind
        // casts it.
        View root = inflater.inflate(R.layout.item_pool_date_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemPoolDateHeaderBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The same view is passed as both root and text because the header text is the root. A
        // root that is not a TextView throws ClassCastException.
        return new ItemPoolDateHeaderBinding((TextView) rootView, (TextView) rootView);
    }
}
