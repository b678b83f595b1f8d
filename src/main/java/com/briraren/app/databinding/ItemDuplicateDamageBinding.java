package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Binding for a duplicate damage item that holds a photo and an icon, both kept as fields.
 */
public final class ItemDuplicateDamageBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final ImageView icon;
    public final ShapeableImageView photo;

    public ItemDuplicateDamageBinding(
        final ConstraintLayout rootView,
        final ImageView icon,
        final ShapeableImageView photo
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.photo = photo;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
