/*
 * Keeps four views of the report-issue layout plus its root. bind fills them with
 * View.requireViewById, which throws IllegalArgumentException on a missing id, and passes null for
 * the other eight constructor parameters.
 */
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
import com.virtuo.preparators.R;

/**
 * Holds the report-an-issue screen's views: the list of choices, the loader group, the snack and
 * the toolbar.
 */
public final class FragmentReportJobIssueBinding implements ViewBinding {

    public final ConstraintLayout root;

    public final LinearLayout linearLayout;

    public final Group loadingGroup;

    public final MaterialToolbar toolbar;

    public final MessageSnackView snackContainer;

    /**
     * Only five of the twelve parameters reach fields: group becomes loadingGroup and snackView
     * becomes snackContainer. The rest may be null, as bind passes them.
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
        this.loadingGroup = group;
        this.toolbar = toolbar;
        this.snackContainer = snackView;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_report_job_issue: the views its view proxy reads, by id. */
    public static FragmentReportJobIssueBinding bind(View root) {
        // Arguments evaluate left to right, so the root cast runs before any lookup and a
        // non-ConstraintLayout root throws ClassCastException first. requireViewById needs API 28
        // and also matches the root itself.
        return new FragmentReportJobIssueBinding((ConstraintLayout) root, null, null, root.requireViewById(R.id.linearLayout),
                null, null, root.requireViewById(R.id.loadingGroup), root.requireViewById(R.id.toolbar),
                root.requireViewById(R.id.snackContainer), null, null, null);
    }
}
