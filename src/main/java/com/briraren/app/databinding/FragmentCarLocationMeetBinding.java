/*
 * Holds the car-location meeting screen's root and its confirm and cancel buttons, which bind
 * finds by id under the root.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.virtuo.preparators.R;

public final class FragmentCarLocationMeetBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialButton confirm;
    public final MaterialButton cancel;

    /**
     * Keeps the first button as confirm and the second as cancel. The toolbar, guidelines and
     * texts are dropped, which is why bind passes null for them.
     */
    public FragmentCarLocationMeetBinding(ConstraintLayout root, MaterialButton buttonFirst, MaterialButton buttonSecond, Guideline labelGuideline, MaterialToolbar toolbar, TextView view, Guideline guidelineSecond, TextView textView) {
        this.root = root;
        this.confirm = buttonFirst;
        this.cancel = buttonSecond;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_car_location_meet: the confirm and cancel buttons under [root]. */
    public static FragmentCarLocationMeetBinding bind(View root) {
        // confirm is looked up before cancel, so if both are missing, requireViewById's
        // IllegalArgumentException concerns confirm.
        return new FragmentCarLocationMeetBinding((ConstraintLayout) root, root.requireViewById(R.id.confirm), root.requireViewById(R.id.cancel), null, null, null, null, null);
    }
}
