package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Binding for a damage summary item. Its one kept child is the image inside the ConstraintLayout
 * root.
 */
public final class ItemDamageSummaryBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final ShapeableImageView image;

    public ItemDamageSummaryBinding(
        final ConstraintLayout rootView,
        final ShapeableImageView image
    ) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
