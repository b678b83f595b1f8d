/*
 * Binds the lost-item note screen. bind finds the toolbar, the note field and the confirm button,
 * and the constructor itself finds the retake-picture view under the root.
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

public final class FragmentLostItemNoteBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final MaterialToolbar matToolbar;
    public final VirtuoEditText note;
    public final MaterialButton confirm;
    /**
     * Plain View type, looked up in the constructor rather than in bind.
     */
    public final View retakePicture;

    /**
     * A null root throws NullPointerException here, and a root lacking retakePicture throws
     * IllegalArgumentException. The guidelines and the text view are dropped.
     */
    public FragmentLostItemNoteBinding(ConstraintLayout root, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, VirtuoEditText noteInput, MaterialButton button, Guideline guidelineSecond, TextView view) {
        this.root = root;
        this.imageView = imageView;
        this.matToolbar = toolbar;
        this.note = noteInput;
        this.confirm = button;
        this.retakePicture = root.requireViewById(R.id.retakePicture);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_lost_item_note: toolbar, note field, confirm and retake buttons under [root]. */
    public static FragmentLostItemNoteBinding bind(View root) {
        // Failures surface in order: the root cast, mat_toolbar, note, confirm, then
        // retakePicture. imageView is passed as null and stays null.
        return new FragmentLostItemNoteBinding((ConstraintLayout) root, null, null, root.requireViewById(R.id.mat_toolbar),
                root.requireViewById(R.id.note), root.requireViewById(R.id.confirm), null, null);
    }
}
