/*
 * Binds a pair of FakeChip buttons, delete and modify, under a ConstraintLayout root. It is used
 * as a nested binding inside the lost-item and note-to-ops rows. bind checks delete before modify
 * and throws a NullPointerException naming the first id it cannot find.
 */
package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briraren.app.ui.view.FakeChip;
import com.virtuo.preparators.R;

public final class ItemModifyDeleteButtonsBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final FakeChip delete;
    public final FakeChip modify;

    public ItemModifyDeleteButtonsBinding(
        final ConstraintLayout rootView,
        final FakeChip delete,
        final FakeChip modify
    ) {
        this.rootView = rootView;
        this.delete = delete;
        this.modify = modify;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * rootView is the include's root passed in by the parent binding, and lookups search only
     * beneath it, so each row finds the buttons in its own block. If delete is missing, the
     * message names delete even when modify is missing too.
     */
    public static ItemModifyDeleteButtonsBinding bind(final View rootView) {
        int id;
        missingId:
        {
            id = R.id.delete;
            FakeChip delete = ViewBindings.findChildViewById(rootView, id);
            if (delete != null) {
                id = R.id.modify;
                FakeChip modify = ViewBindings.findChildViewById(rootView, id);
                if (modify != null) {
                    return new ItemModifyDeleteButtonsBinding((ConstraintLayout) rootView, delete, modify);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
