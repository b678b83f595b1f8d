package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Binding for a lost item row with a photo, a label and modify/delete buttons. Only the
 * ConstraintLayout root is kept as a field.
 */
public final class ItemLostItemElementBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;

    public ItemLostItemElementBinding(
        final ConstraintLayout rootView,
        final Barrier barrier,
        final ItemModifyDeleteButtonsBinding modifyDeleteButtons,
        final ShapeableImageView photo,
        final TextView label
    ) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
