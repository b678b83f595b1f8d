package com.briraren.app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Only the root and the button are kept.
 */
public final class ActivitySplashBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialButton button;

    /**
     * Both image views and the inner layout are dropped. The two image views share a type, so
     * their order must match the caller's.
     */
    public ActivitySplashBinding(ConstraintLayout root, AppCompatImageView imageViewFirst, MaterialButton button, ConstraintLayout layout, AppCompatImageView imageViewSecond) {
        this.root = root;
        this.button = button;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
