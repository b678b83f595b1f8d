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

/**
 * The list is a LinearLayout, so its children are added directly, not through an adapter.
 */
public final class FragmentChecklistBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final LinearLayout list;
    public final ImageView imageView;
    public final MaterialToolbar toolbar;

    /**
     * The app bar, guidelines and both text views are accepted but not kept. Several arguments
     * share a type, so order matters.
     */
    public FragmentChecklistBinding(ConstraintLayout root, AppBarLayout layout, LinearLayout list, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, Guideline guidelineSecond, TextView textFirst, TextView textSecond) {
        this.root = root;
        this.list = list;
        this.imageView = imageView;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
