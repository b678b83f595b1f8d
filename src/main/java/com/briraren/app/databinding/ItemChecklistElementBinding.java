package com.briraren.app.databinding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.virtuo.preparators.R;

/**
 * Binding for a checklist row with a title and two checkable options (yes, no).
 */
public final class ItemChecklistElementBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout root;
    public final TextView checkName;
    public final CheckedTextView yesCheck;
    public final CheckedTextView noCheck;

    public ItemChecklistElementBinding(
        final ConstraintLayout rootView,
        final TextView title,
        final CheckedTextView firstCheckbox,
        final CheckedTextView secondCheckbox
    ) {
        this.root = rootView;
        this.checkName = title;
        this.yesCheck = firstCheckbox;
        this.noCheck = secondCheckbox;
    }

    @Override
    public View getRoot() {
        return this.root;
    }

    /** Binds item_checklist_element: the item's label and its yes / no options under [root]. */
    public static ItemChecklistElementBinding bind(View root) {
        return new ItemChecklistElementBinding((ConstraintLayout) root, root.requireViewById(R.id.checkName),
                root.requireViewById(R.id.yesCheck), root.requireViewById(R.id.noCheck));
    }
}
