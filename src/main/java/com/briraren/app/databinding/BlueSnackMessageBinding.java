/*
 * Wraps blue_snack_message, whose root is itself a TextView, so the one view serves as both the
 * root and the text.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.virtuo.preparators.R;

public final class BlueSnackMessageBinding implements ViewBinding {
    public final TextView text;

    public BlueSnackMessageBinding(TextView text) {
        this.text = text;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return text;
    }

    /** Inflates blue_snack_message, attaching it to {@code parent} when asked. */
    @NonNull
    public static BlueSnackMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with the parent but not attached, so the parent still supplies layout params.
        // Attaching is then done by addView, which throws NullPointerException if attachToParent
        // is true and parent is null.
        View root = inflater.inflate(R.layout.blue_snack_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BlueSnackMessageBinding bind(@NonNull View rootView) {
        // A root that is not a TextView, null included, throws NullPointerException with the
        // message "rootView".
        if (!(rootView instanceof TextView)) {
            throw new NullPointerException("rootView");
        }
        return new BlueSnackMessageBinding((TextView) rootView);
    }
}
