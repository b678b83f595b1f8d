/*
 * Holds the six child views of a merged edit-text layout, with the hosting view as root. bind
 * searches under that root for each child in a fixed order inside a labeled block. The first miss
 * breaks out to a single throw, and only a full set reaches the private constructor.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.virtuo.preparators.R;

/**
 * View references of view_popin_edit_text, merged into a PopinEditText: the view itself is the root.
 */
public final class ViewPopinEditTextBinding implements ViewBinding {
    /**
     * Kept as the View passed to bind, with no cast, so the host may be any View type that
     * contains the six children.
     */
    private final View root;
    public final TextInputEditText editText;
    public final TextInputLayout textInputLayout;
    public final TextView globalHint;
    public final TextView phoneIndicator;
    public final ImageButton actionButton;
    public final TextView error;

    private ViewPopinEditTextBinding(View root, TextInputEditText editText, TextInputLayout textInputLayout, TextView globalHint, TextView phoneIndicator, ImageButton actionButton, TextView error) {
        this.root = root;
        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.globalHint = globalHint;
        this.phoneIndicator = phoneIndicator;
        this.actionButton = actionButton;
        this.error = error;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /** Binds the merged children of view_popin_edit_text under {@code rootView}; a missing view throws, naming its id. */
    @NonNull
    public static ViewPopinEditTextBinding bind(@NonNull View rootView) {
        // The 0 never reaches the message: id is set to each view's id right before its lookup,
        // and a break can only follow such an assignment.
        int id = 0;
        // Each break leaves the block with id still naming the view just searched. For example, if
        // globalHint is missing, editText and textInputLayout were already found, id is
        // R.id.globalHint, and the views from phoneIndicator onward are never looked up.
        missingId: {
            id = R.id.editText;
            TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }
            id = R.id.textInputLayout;
            TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (textInputLayout == null) {
                break missingId;
            }
            id = R.id.globalHint;
            TextView globalHint = ViewBindings.findChildViewById(rootView, id);
            if (globalHint == null) {
                break missingId;
            }
            id = R.id.phoneIndicator;
            TextView phoneIndicator = ViewBindings.findChildViewById(rootView, id);
            if (phoneIndicator == null) {
                break missingId;
            }
            id = R.id.actionButton;
            ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            id = R.id.error;
            TextView error = ViewBindings.findChildViewById(rootView, id);
            if (error == null) {
                break missingId;
            }
            // Returning from inside the block is the only way past it without reaching the throw
            // below.
            return new ViewPopinEditTextBinding(rootView, editText, textInputLayout, globalHint, phoneIndicator, actionButton, error);
        }
        // Reached only through a break. getResourceName gives the readable name of the id that
        // failed.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
