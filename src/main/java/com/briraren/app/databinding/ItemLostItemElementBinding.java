/*
 * Binds a lost-item row: a ConstraintLayout with a picture, a text and an included block of modify
 * and delete buttons. bind finds the three children of the root, then binds the buttons block
 * through ItemModifyDeleteButtonsBinding.bind, so the row exposes that block as a nested binding.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.virtuo.preparators.R;

/**
 * Binding for a lost item row with a photo, a label and modify/delete buttons.
 */
public final class ItemLostItemElementBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootLayout;
    /**
     * Nested binding of the included buttons. Its chips are reached through its delete and modify
     * fields, not directly on this row.
     */
    public final ItemModifyDeleteButtonsBinding lostItemActionButtons;
    public final ImageView lostItemPicture;
    public final TextView lostItemText;

    public ItemLostItemElementBinding(
        final ConstraintLayout rootView,
        final ItemModifyDeleteButtonsBinding lostItemActionButtons,
        final ImageView lostItemPicture,
        final TextView lostItemText
    ) {
        this.rootLayout = rootView;
        this.lostItemActionButtons = lostItemActionButtons;
        this.lostItemPicture = lostItemPicture;
        this.lostItemText = lostItemText;
    }

    @Override
    public View getRoot() {
        return this.rootLayout;
    }

    /**
     * Checks the root's three ids in order and, if any is missing, falls through to the shared
     * throw, which names the last id tried. For example, if the buttons and picture are found but
     * lostItemText is not, the message names lostItemText.
     */
    public static ItemLostItemElementBinding bind(final View rootView) {
        int id = R.id.lostItemActionButtons;
        View buttons = ViewBindings.findChildViewById(rootView, id);
        if (buttons != null) {
            id = R.id.lostItemPicture;
            ImageView picture = ViewBindings.findChildViewById(rootView, id);
            if (picture != null) {
                id = R.id.lostItemText;
                TextView text = ViewBindings.findChildViewById(rootView, id);
                if (text != null) {
                    // The buttons block is bound only after the picture and text are found. Its
                    // own missing-view error, thrown from inside that bind, can therefore surface
                    // only once all three row ids are present.
                    return new ItemLostItemElementBinding((ConstraintLayout) rootView,
                        ItemModifyDeleteButtonsBinding.bind(buttons), picture, text);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
