package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * The text view is itself the root; this layout has no container.
 */
public final class BlueSnackMessageBinding implements ViewBinding {
    public final TextView text;

    public BlueSnackMessageBinding(TextView text) {
        this.text = text;
    }

    @Override
    public View getRoot() {
        return text;
    }
}
