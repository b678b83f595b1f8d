package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Only the first two of the five text views passed in are exposed.
 */
public final class FragmentNewDamageValidationBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView textFirst;
    public final TextView textSecond;
    public final ShapeableImageView image;
    public final MaterialButton button;

    /**
     * Five TextView arguments share a type, so only their position decides which two land in
     * textFirst and textSecond. The guidelines and the other texts are dropped.
     */
    public FragmentNewDamageValidationBinding(ConstraintLayout root, TextView textFirst, TextView textSecond, Guideline labelGuideline, ShapeableImageView image, Guideline guidelineSecond, TextView view, TextView viewSecond, MaterialButton button, TextView view1) {
        this.root = root;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.image = image;
        this.button = button;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
