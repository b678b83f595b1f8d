package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;
import com.briraren.app.ui.view.PopinEditText;

/**
 * View references for the forgot-password screen. Only the views stored in fields are reachable
 * afterwards.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ExtendedFloatingActionButton extendedFab;
    public final PopinEditText firstInput;
    public final PopinEditText secondInput;
    public final Group group;
    public final MaterialToolbar toolbar;
    public final MessageSnackView snackView;

    /**
     * Arguments are positional and several share a type, so callers must pass the views in exactly
     * this order. The app bar, guidelines, loader, text views, view and inner layout are accepted
     * but not kept.
     */
    public ActivityForgotPasswordBinding(ConstraintLayout root, AppBarLayout appBarLayout, ExtendedFloatingActionButton extendedFab, PopinEditText firstInput, Guideline guideline, ConstraintLayout constraintLayout, JumpingDotLoader loader, PopinEditText secondInput, View view, Group group, MaterialToolbar toolbar, MessageSnackView snackView, Guideline guidelineSecond, TextView textFirst, TextView textSecond) {
        this.root = root;
        this.extendedFab = extendedFab;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.group = group;
        this.toolbar = toolbar;
        this.snackView = snackView;
    }

    /**
     * Returns the top-level layout, the view to attach as content.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
