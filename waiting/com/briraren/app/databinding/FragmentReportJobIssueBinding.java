package com.briraren.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;

/**
 * Unlike the other bindings here, it has no bind method. The constructor is the only way to build
 * one, and nothing checks its arguments for null.
 */
public final class FragmentReportJobIssueBinding implements ViewBinding {

    public final ConstraintLayout root;

    public final LinearLayout linearLayout;

    public final Group group;

    public final MaterialToolbar toolbar;

    public final MessageSnackView snackView;

    /**
     * Receives twelve views but keeps only root, linearLayout, group, toolbar and snackView. The
     * rest are reachable only through root.
     */
    public FragmentReportJobIssueBinding(
        ConstraintLayout root,
        AppBarLayout appBarLayout,
        Guideline end,
        LinearLayout linearLayout,
        JumpingDotLoader loader,
        View placeholderView,
        Group group,
        MaterialToolbar toolbar,
        MessageSnackView snackView,
        Guideline start,
        TextView subTitleTextView,
        TextView titleTextView) {
        this.root = root;
        this.linearLayout = linearLayout;
        this.group = group;
        this.toolbar = toolbar;
        this.snackView = snackView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
