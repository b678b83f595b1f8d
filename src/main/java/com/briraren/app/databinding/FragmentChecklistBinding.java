/*
 * Binds the checklist screen. bind finds the list and the toolbar, and the constructor itself
 * finds the confirm view under the root.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

public final class FragmentChecklistBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final LinearLayout checklist;
    public final ImageView imageView;
    public final MaterialToolbar matToolbar;
    /**
     * Typed as plain View, so any widget with the confirm id binds without a cast failing.
     */
    public final View confirm;

    /**
     * Requires a non-null root that holds confirm. The app bar, guidelines and texts are dropped,
     * and bind passes null for the image view, so imageView stays null.
     */
    public FragmentChecklistBinding(ConstraintLayout root, AppBarLayout layout, LinearLayout list, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, Guideline guidelineSecond, TextView textFirst, TextView textSecond) {
        this.root = root;
        this.checklist = list;
        this.imageView = imageView;
        this.matToolbar = toolbar;
        this.confirm = root.requireViewById(R.id.confirm);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_checklist: toolbar, the list the rows are added to, confirm button under [root]. */
    public static FragmentChecklistBinding bind(View root) {
        // Failures surface in this order: the root cast, then checklist, then mat_toolbar, then
        // confirm in the constructor.
        return new FragmentChecklistBinding((ConstraintLayout) root, null, root.requireViewById(R.id.checklist), null, null,
                root.requireViewById(R.id.mat_toolbar), null, null, null);
    }
}
