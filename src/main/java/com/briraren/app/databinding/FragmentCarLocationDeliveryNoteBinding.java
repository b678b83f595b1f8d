/*
 * Binds the delivery-note screen. bind finds the toolbar and the note field, and the constructor
 * itself finds the confirm button under the given root.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.briraren.app.ui.view.VirtuoEditText;
import com.google.android.material.button.MaterialButton;
import com.virtuo.preparators.R;

public final class FragmentCarLocationDeliveryNoteBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final MaterialToolbar matToolbar;
    public final VirtuoEditText note;
    public final MaterialButton confirm;

    /**
     * Looks up confirm from root, so a null root throws NullPointerException and a root without
     * that id throws IllegalArgumentException. The guidelines and the text view are dropped.
     */
    public FragmentCarLocationDeliveryNoteBinding(ConstraintLayout root, ImageView imageView, Guideline labelGuideline, MaterialToolbar toolbar, VirtuoEditText noteInput, Guideline guidelineSecond, TextView textView) {
        this.root = root;
        this.imageView = imageView;
        this.matToolbar = toolbar;
        this.note = noteInput;
        this.confirm = root.requireViewById(R.id.confirm);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_car_location_delivery_note: toolbar, note field and confirm button under [root]. */
    public static FragmentCarLocationDeliveryNoteBinding bind(View root) {
        // Lookups run mat_toolbar, then note, then confirm inside the constructor. imageView is
        // passed as null, so that field is null on bindings made here.
        return new FragmentCarLocationDeliveryNoteBinding((ConstraintLayout) root, null, null, root.requireViewById(R.id.mat_toolbar), root.requireViewById(R.id.note), null, null);
    }
}
