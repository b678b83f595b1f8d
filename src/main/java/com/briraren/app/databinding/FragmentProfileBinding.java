/*
 * Holds the profile screen's root, its toolbar and two text views. bind finds the three children
 * by id under the given root and builds the binding, or throws an exception naming the view it
 * could not find.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.virtuo.preparators.R;

/**
 * Binding for fragment_profile: the toolbar (log-out action), the user's name and the app version.
 */
public final class FragmentProfileBinding implements ViewBinding {

    public final ConstraintLayout root;

    public final MaterialToolbar matToolbar;

    public final TextView userNameTextview;

    public final TextView versionName;

    public FragmentProfileBinding(ConstraintLayout root, MaterialToolbar matToolbar,
        TextView userNameTextview, TextView versionName) {
        this.root = root;
        this.matToolbar = matToolbar;
        this.userNameTextview = userNameTextview;
        this.versionName = versionName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static FragmentProfileBinding bind(View rootView) {
        // id is reassigned before each lookup and the checks are nested, so when a view is absent
        // id still holds that view's id. For example, with the toolbar and name found but no
        // versionName, id is R.id.versionName.
        int id = R.id.mat_toolbar;
        MaterialToolbar matToolbar = ViewBindings.findChildViewById(rootView, id);
        if (matToolbar != null) {
            id = R.id.userNameTextview;
            TextView userNameTextview = ViewBindings.findChildViewById(rootView, id);
            if (userNameTextview != null) {
                id = R.id.versionName;
                TextView versionName = ViewBindings.findChildViewById(rootView, id);
                if (versionName != null) {
                    return new FragmentProfileBinding((ConstraintLayout) rootView, matToolbar, userNameTextview, versionName);
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the int id into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
