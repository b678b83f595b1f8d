/*
 * Binds dialog_force_refresh_init. inflate creates the layout, and bind looks up the close image,
 * the loader button and the force-refresh text, in that order, under the root ConstraintLayout.
 * The text view must exist for binding to succeed, but the constructor keeps only the root, the
 * image and the button.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briraren.app.ui.view.LoaderButton;
import com.virtuo.preparators.R;

public final class DialogForceRefreshInitBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView closeDialogImageview;
    public final LoaderButton loaderButton;

    public DialogForceRefreshInitBinding(ConstraintLayout root, ImageView imageView, LoaderButton loaderButton, TextView textView) {
        this.root = root;
        this.closeDialogImageview = imageView;
        this.loaderButton = loaderButton;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * Inflates with the parent for layout params but without attaching; attachment, if asked for,
     * goes through addView.
     */
    public static DialogForceRefreshInitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_force_refresh_init, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogForceRefreshInitBinding bind(View rootView) {
        // The nested checks reassign id before each lookup, so when the nesting falls through, id
        // names the first view found missing. For example, with the image present and the loader
        // button absent, the message names loaderButton.
        int id = R.id.closeDialogImageview;
        ImageView closeDialogImageview = ViewBindings.findChildViewById(rootView, id);
        if (closeDialogImageview != null) {
            id = R.id.loaderButton;
            LoaderButton loaderButton = ViewBindings.findChildViewById(rootView, id);
            if (loaderButton != null) {
                id = R.id.forceRefreshText;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    // Throws ClassCastException if the root is not a ConstraintLayout.
                    return new DialogForceRefreshInitBinding((ConstraintLayout) rootView, closeDialogImageview, loaderButton, textView);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
