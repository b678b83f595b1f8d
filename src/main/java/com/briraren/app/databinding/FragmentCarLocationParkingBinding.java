package com.briraren.app.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

/** View references of fragment_car_location_parking: the level, aisle and place fields and confirm. */
public final class FragmentCarLocationParkingBinding implements ViewBinding {
    public final View root;
    public final EditText aisle;
    public final View confirmParkingLocation;
    public final EditText level;
    public final MaterialToolbar matToolbar;
    public final EditText place;

    private FragmentCarLocationParkingBinding(View root) {
        this.root = root;
        aisle = root.requireViewById(R.id.aisle);
        confirmParkingLocation = root.requireViewById(R.id.confirmParkingLocation);
        level = root.requireViewById(R.id.level);
        matToolbar = root.requireViewById(R.id.mat_toolbar);
        place = root.requireViewById(R.id.place);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views under [root]; a missing one throws, naming its id. */
    public static FragmentCarLocationParkingBinding bind(View root) {
        return new FragmentCarLocationParkingBinding(root);
    }
}
