package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.briraren.app.ui.view.BadgeNumberEditText;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;

/**
 * Holds the views for the badge transfer key screen that callers use after construction.
 */
public final class FragmentBadgeTransferKeyBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final BadgeNumberEditText badgeInput;
    public final ImageView imageView;
    public final JumpingDotLoader loader;
    public final MaterialToolbar toolbar;
    public final MessageSnackView snackView;

    /**
     * Arguments are positional: the two guidelines and the two text views share a type, so
     * swapping them silently binds the wrong view. The app bar, guidelines and texts are accepted
     * but not kept.
     */
    public FragmentBadgeTransferKeyBinding(ConstraintLayout root, AppBarLayout appBarLayout, BadgeNumberEditText badgeInput, ImageView imageView, Guideline voiceGuideline, JumpingDotLoader loader, MaterialToolbar toolbar, MessageSnackView snackView, Guideline guidelineSecond, TextView textFirst, TextView textSecond) {
        this.root = root;
        this.badgeInput = badgeInput;
        this.imageView = imageView;
        this.loader = loader;
        this.toolbar = toolbar;
        this.snackView = snackView;
    }

    /**
     * Returns the outer constraint layout.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
