package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.briraren.app.ui.view.VirtuoEditText;

/**
 * Keeps the note input together with the button, unlike the other note screens.
 */
public final class FragmentLostItemNoteBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final MaterialToolbar toolbar;
    public final VirtuoEditText noteInput;
    public final MaterialButton button;

    /**
     * The guidelines and the text view are dropped. The two guidelines share a type, so their
     * position in the call must match.
     */
    public FragmentLostItemNoteBinding(ConstraintLayout root, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, VirtuoEditText noteInput, MaterialButton button, Guideline guidelineSecond, TextView view) {
        this.root = root;
        this.imageView = imageView;
        this.toolbar = toolbar;
        this.noteInput = noteInput;
        this.button = button;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
