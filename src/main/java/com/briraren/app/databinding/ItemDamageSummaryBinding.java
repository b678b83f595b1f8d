/*
 * Binds a damage summary item whose ConstraintLayout root holds a single ShapeableImageView,
 * damagePhoto.
 */
package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.virtuo.preparators.R;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemDamageSummaryBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final ShapeableImageView damagePhoto;

    public ItemDamageSummaryBinding(
        final ConstraintLayout rootView,
        final ShapeableImageView damagePhoto
    ) {
        this.rootView = rootView;
        this.damagePhoto = damagePhoto;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /** Binds the views of item_damage_summary under [rootView]; a missing view throws, naming its id. */
    public static ItemDamageSummaryBinding bind(View rootView) {
        // findChildViewById searches the root's descendants for the id and returns null rather
        // than throwing when the id is absent, which is why the explicit null check follows.
        int id = R.id.damagePhoto;
        ShapeableImageView damagePhoto = ViewBindings.findChildViewById(rootView, id);
        if (damagePhoto == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        // The cast requires the root to be a ConstraintLayout. Any other root type throws
        // ClassCastException here, even though the photo was found.
        return new ItemDamageSummaryBinding((ConstraintLayout) rootView, damagePhoto);
    }
}
