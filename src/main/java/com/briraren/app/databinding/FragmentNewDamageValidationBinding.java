/*
 * Holds the new-damage validation screen's root, two texts, the damage picture and a button, each
 * fetched in bind through BindingViewsKt.need.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.virtuo.preparators.R;

public final class FragmentNewDamageValidationBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView textFirst;
    public final TextView textSecond;
    public final ShapeableImageView newDamagePicture;
    public final MaterialButton button;

    /**
     * The parameters are positional and mostly TextView-typed, so swapping two text arguments
     * would still compile. The constructor keeps the first two texts, the fifth argument as
     * newDamagePicture and the ninth as button. It drops the guidelines and the other three texts.
     */
    public FragmentNewDamageValidationBinding(ConstraintLayout root, TextView textFirst, TextView textSecond, Guideline labelGuideline, ShapeableImageView image, Guideline guidelineSecond, TextView view, TextView viewSecond, MaterialButton button, TextView view1) {
        this.root = root;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.newDamagePicture = image;
        this.button = button;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the two texts, the picture and the button under [root] (the guidelines and other texts are not kept); a missing view throws, naming its id. */
    public static FragmentNewDamageValidationBinding bind(View root) {
        // The root cast runs first, then the lookups in the order textFirst, textSecond,
        // newDamagePicture, button, with nulls in the dropped slots.
        return new FragmentNewDamageValidationBinding((ConstraintLayout) root, BindingViewsKt.need(root, R.id.textFirst), BindingViewsKt.need(root, R.id.textSecond),
                null, BindingViewsKt.need(root, R.id.newDamagePicture), null, null, null, BindingViewsKt.need(root, R.id.button), null);
    }
}
