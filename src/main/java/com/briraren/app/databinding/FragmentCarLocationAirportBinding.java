/*
 * Keeps references to the six views of the airport-location layout, found once in the constructor
 * under the root that bind receives. Lookups go through requireViewById, which throws on a missing
 * id, so either every field is set or no binding exists.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.briraren.app.ui.view.FlexBoxCheckGroup;
import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

/** View references of fragment_car_location_airport: the terminal and parking choices and confirm. */
public final class FragmentCarLocationAirportBinding implements ViewBinding {
    public final View root;
    public final View confirmAirportLocation;
    public final MaterialToolbar matToolbar;
    public final TextView parkingSection;
    /**
     * Holds the parking choices; terminals below is the same kind of check group, holding the
     * terminals.
     */
    public final FlexBoxCheckGroup parkings;
    public final TextView terminalSection;
    public final FlexBoxCheckGroup terminals;

    /**
     * Private, so bind is the only way in. Each bind call builds a fresh binding and repeats every
     * lookup.
     */
    private FragmentCarLocationAirportBinding(View root) {
        this.root = root;
        confirmAirportLocation = root.requireViewById(R.id.confirmAirportLocation);
        matToolbar = root.requireViewById(R.id.mat_toolbar);
        parkingSection = root.requireViewById(R.id.parkingSection);
        parkings = root.requireViewById(R.id.parkings);
        terminalSection = root.requireViewById(R.id.terminalSection);
        terminals = root.requireViewById(R.id.terminals);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds the views under [root]; a missing one throws, naming its id. */
    public static FragmentCarLocationAirportBinding bind(View root) {
        return new FragmentCarLocationAirportBinding(root);
    }
}
