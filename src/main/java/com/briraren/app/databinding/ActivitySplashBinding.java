/*
 * Holds typed references to the splash screen's root ConstraintLayout and its retry button.
 * Instances are built only by bind, which finds the button below the root or throws, naming the
 * id.
 */
package com.briraren.app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.virtuo.preparators.R;

/**
 * View references of activity_splash: the root and the retry button.
 */
public final class ActivitySplashBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialButton retryButton;

    private ActivitySplashBinding(ConstraintLayout root, MaterialButton retryButton) {
        this.root = root;
        this.retryButton = retryButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /** Binds the views of activity_splash under [rootView]; a missing view throws, naming its id. */
    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // Set to the retry button's id before any break can happen, so the message after the block
        // always names that id.
        int id = 0;
        missingId: {
            id = R.id.retryButton;
            MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }
            // The root must be a ConstraintLayout, or this cast throws ClassCastException even
            // though the lookup succeeded.
            return new ActivitySplashBinding((ConstraintLayout) rootView, retryButton);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
