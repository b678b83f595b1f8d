/*
 * Holds the note-to-ops screen's root, toolbar, note field and confirm button. Unlike the other
 * note screens above, every kept view here is found in bind and passed in; none is looked up
 * inside the constructor.
 */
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
import com.virtuo.preparators.R;

public final class FragmentNoteToOpsBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final MaterialToolbar matToolbar;
    public final VirtuoEditText note;
    public final MaterialButton confirm;

    /**
     * Takes confirm as the last argument and looks nothing up itself, so it accepts any views,
     * nulls included. The guidelines and the text view are dropped.
     */
    public FragmentNoteToOpsBinding(ConstraintLayout root, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, VirtuoEditText noteInput, Guideline guidelineSecond, TextView view, MaterialButton confirm) {
        this.root = root;
        this.imageView = imageView;
        this.matToolbar = toolbar;
        this.note = noteInput;
        this.confirm = confirm;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_note_to_ops: toolbar, note field and confirm button under [root]. */
    public static FragmentNoteToOpsBinding bind(View root) {
        // Failures surface as the root cast, then mat_toolbar, note and confirm, each through
        // requireViewById's IllegalArgumentException. imageView is passed as null.
        return new FragmentNoteToOpsBinding((ConstraintLayout) root, null, null, root.requireViewById(R.id.mat_toolbar),
                root.requireViewById(R.id.note), null, null, root.requireViewById(R.id.confirm));
    }
}
