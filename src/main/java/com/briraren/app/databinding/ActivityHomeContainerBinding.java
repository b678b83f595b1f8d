package com.briraren.app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.virtuo.preparators.R;

/**
 * View references of activity_home_container: the bottom tab bar (the nav host is found by the NavController).
 */
public final class ActivityHomeContainerBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final BottomNavigationView bottomView;

    private ActivityHomeContainerBinding(ConstraintLayout root, BottomNavigationView bottomView) {
        this.root = root;
        this.bottomView = bottomView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /** Binds the views of activity_home_container under [rootView]; a missing view throws, naming its id. */
    @NonNull
    public static ActivityHomeContainerBinding bind(@NonNull View rootView) {
        int id = 0;
        missingId: {
            id = R.id.bottomView;
            BottomNavigationView bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }
            return new ActivityHomeContainerBinding((ConstraintLayout) rootView, bottomView);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
