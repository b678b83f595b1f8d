package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.briraren.app.ui.view.VirtuoEditText;

/**
 * Exposes the image, toolbar and note input.
 */
public final class FragmentNoteToOpsBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final MaterialToolbar toolbar;
    public final VirtuoEditText noteInput;

    /**
     * Both guidelines and the text view are accepted but not stored. Argument order must match the
     * caller.
     */
    public FragmentNoteToOpsBinding(ConstraintLayout root, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, VirtuoEditText noteInput, Guideline guidelineSecond, TextView view) {
        this.root = root;
        this.imageView = imageView;
        this.toolbar = toolbar;
        this.noteInput = noteInput;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
