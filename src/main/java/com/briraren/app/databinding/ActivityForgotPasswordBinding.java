/*
 * Holds typed references to the forgot-password screen's root ConstraintLayout and its six child
 * views, all looked up once by bind. bind walks the ids in a fixed order inside a labeled block.
 * The first lookup that comes back null breaks out, and the throw after the block names that id. A
 * run with no missing view returns from inside the block instead.
 */
package com.briraren.app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briraren.app.ui.view.MessageSnackView;
import com.briraren.app.ui.view.PopinEditText;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.virtuo.preparators.R;

/**
 * View references of activity_forgot_password, one field per view the screen reads.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ExtendedFloatingActionButton confirm;
    public final PopinEditText email;
    public final PopinEditText license;
    /**
     * A ConstraintLayout Group, which shows or hides all the views it references together.
     */
    public final Group loadingGroup;
    /**
     * Bound from R.id.mat_toolbar; the field name is the camel-case form of that id.
     */
    public final MaterialToolbar matToolbar;
    public final MessageSnackView snackContainer;

    /**
     * Private, so instances are created only through bind.
     */
    private ActivityForgotPasswordBinding(ConstraintLayout root, ExtendedFloatingActionButton confirm, PopinEditText email, PopinEditText license, Group loadingGroup, MaterialToolbar matToolbar, MessageSnackView snackContainer) {
        this.root = root;
        this.confirm = confirm;
        this.email = email;
        this.license = license;
        this.loadingGroup = loadingGroup;
        this.matToolbar = matToolbar;
        this.snackContainer = snackContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /** Binds the views of activity_forgot_password under [rootView]; a missing view throws, naming its id. */
    @NonNull
    public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
        // The zero start value never reaches the message, because every break follows an
        // assignment of the id being looked up.
        int id = 0;
        missingId: {
            // Each id is stored before its lookup, so a break leaves it naming the view that
            // failed. If license and snackContainer are both absent, the message names license,
            // the earlier one.
            id = R.id.confirm;
            ExtendedFloatingActionButton confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) {
                break missingId;
            }
            id = R.id.email;
            PopinEditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }
            id = R.id.license;
            PopinEditText license = ViewBindings.findChildViewById(rootView, id);
            if (license == null) {
                break missingId;
            }
            id = R.id.loadingGroup;
            Group loadingGroup = ViewBindings.findChildViewById(rootView, id);
            if (loadingGroup == null) {
                break missingId;
            }
            id = R.id.mat_toolbar;
            MaterialToolbar matToolbar = ViewBindings.findChildViewById(rootView, id);
            if (matToolbar == null) {
                break missingId;
            }
            id = R.id.snackContainer;
            MessageSnackView snackContainer = ViewBindings.findChildViewById(rootView, id);
            if (snackContainer == null) {
                break missingId;
            }
            // Reached only when all six lookups succeeded; the cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new ActivityForgotPasswordBinding((ConstraintLayout) rootView, confirm, email, license, loadingGroup, matToolbar, snackContainer);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
