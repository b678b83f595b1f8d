/*
 * Collects the twelve views of the delivery-location layout into final fields, found once by the
 * constructor under the root given to bind. Each lookup uses requireViewById, which throws on a
 * missing id, so either every field is set or no binding is created. The root is kept as a plain
 * View, so the layout's top view may be of any class.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.briraren.app.ui.view.MessageSnackView;
import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

/**
 * View references of fragment_car_location_delivery: the map's header and footer, the address lines,
 * the note, the buttons and the loading overlay.
 */
public final class FragmentCarLocationDeliveryBinding implements ViewBinding {
    public final View root;
    public final TextView addressLine1;
    public final TextView addressLine2;
    public final View centerMyLocation;
    public final Button confirmButton;
    public final View editNote;
    public final TextView enteredNote;
    public final View footer;
    public final View header;
    /**
     * A constraint Group: changing its visibility applies to all the views it references, so one
     * call shows or hides the loading overlay.
     */
    public final Group loadingGroup;
    public final MessageSnackView snackContainer;
    public final View specifyLocation;
    public final MaterialToolbar toolbar;

    /**
     * Lookups run in field order. The first missing id stops construction with an exception, so
     * later ids are not checked.
     */
    private FragmentCarLocationDeliveryBinding(View root) {
        this.root = root;
        addressLine1 = root.requireViewById(R.id.addressLine1);
        addressLine2 = root.requireViewById(R.id.addressLine2);
        centerMyLocation = root.requireViewById(R.id.centerMyLocation);
        confirmButton = root.requireViewById(R.id.confirmButton);
        editNote = root.requireViewById(R.id.editNote);
        enteredNote = root.requireViewById(R.id.enteredNote);
        footer = root.requireViewById(R.id.footer);
        header = root.requireViewById(R.id.header);
        loadingGroup = root.requireViewById(R.id.loadingGroup);
        snackContainer = root.requireViewById(R.id.snackContainer);
        specifyLocation = root.requireViewById(R.id.specifyLocation);
        toolbar = root.requireViewById(R.id.toolbar);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views under [root]; a missing one throws, naming its id. */
    public static FragmentCarLocationDeliveryBinding bind(View root) {
        return new FragmentCarLocationDeliveryBinding(root);
    }
}
