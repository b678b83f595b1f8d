package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.briraren.app.ui.view.LoaderButton;

/**
 * Keeps the root, the image and the loader button.
 */
public final class DialogForceRefreshInitBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final LoaderButton loaderButton;

    /**
     * The text view argument is accepted but not stored.
     */
    public DialogForceRefreshInitBinding(ConstraintLayout root, ImageView imageView, LoaderButton loaderButton, TextView textView) {
        this.root = root;
        this.imageView = imageView;
        this.loaderButton = loaderButton;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
