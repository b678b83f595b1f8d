/*
 * Inflates a duplicate-damage item, a ConstraintLayout holding an indicator ImageView and a
 * ShapeableImageView photo, and wraps both in a binding. The two child views are fetched by id
 * through BindingViewsKt.need, starting from the item's root.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.virtuo.preparators.R;

public final class ItemDuplicateDamageBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final ImageView damageIndicator;
    public final ShapeableImageView damagePhoto;

    public ItemDuplicateDamageBinding(
        final ConstraintLayout rootView,
        final ImageView damageIndicator,
        final ShapeableImageView damagePhoto
    ) {
        this.rootView = rootView;
        this.damageIndicator = damageIndicator;
        this.damagePhoto = damagePhoto;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /** Inflates item_duplicate_damage and binds its picture and indicator; a missing view throws, naming its id. */
    public static ItemDuplicateDamageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Unlike the other inflate methods, this one lets the inflater attach the view directly.
        // With attachToParent true, the inflater returns the parent, not the item.
        View root = inflater.inflate(R.layout.item_duplicate_damage, parent, attachToParent);
        // In that case the item is taken as the parent's last child, the position where the
        // inflater appended it. With attach false, the returned view is already the item.
        if (attachToParent) root = parent.getChildAt(parent.getChildCount() - 1);
        // The root is cast to ConstraintLayout before the child lookups run.
        return new ItemDuplicateDamageBinding((ConstraintLayout) root, BindingViewsKt.need(root, R.id.damageIndicator), BindingViewsKt.need(root, R.id.damagePhoto));
    }
}
