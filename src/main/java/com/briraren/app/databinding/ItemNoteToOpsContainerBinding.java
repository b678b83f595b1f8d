/*
 * Holds the note-to-ops block: its ConstraintLayout root, the nested modify/delete buttons binding
 * and the note text. It has no bind method; ItemJobOptionalCapabilityBinding resolves both
 * children and calls this constructor.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemNoteToOpsContainerBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final ItemModifyDeleteButtonsBinding actionButtons;
    public final TextView noteText;

    public ItemNoteToOpsContainerBinding(
        final ConstraintLayout rootView,
        final ItemModifyDeleteButtonsBinding modifyDeleteButtons,
        final TextView noteToOpsContent
    ) {
        this.rootView = rootView;
        // The parameters are stored under different names: modifyDeleteButtons becomes
        // actionButtons, and noteToOpsContent becomes noteText.
        this.actionButtons = modifyDeleteButtons;
        this.noteText = noteToOpsContent;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
