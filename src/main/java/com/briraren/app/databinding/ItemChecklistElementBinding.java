package com.briraren.app.databinding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a checklist row with a title and two checkable options. Only the two checkboxes are
 * kept for later access.
 */
public final class ItemChecklistElementBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final CheckedTextView firstCheckbox;
    public final CheckedTextView secondCheckbox;

    public ItemChecklistElementBinding(
        final ConstraintLayout rootView,
        final TextView title,
        final CheckedTextView firstCheckbox,
        final CheckedTextView secondCheckbox
    ) {
        this.rootView = rootView;
        this.firstCheckbox = firstCheckbox;
        this.secondCheckbox = secondCheckbox;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
