/*
 * Gives the login screen direct references to its thirteen child views plus the root, so it reads
 * them without lookups. Only the static bind method finds them: it searches under the given root
 * one id at a time and hands every found view to the private constructor, which just stores them.
 * The first missing view stops the search with an exception naming its id. The root must be a
 * ConstraintLayout, since bind casts it.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;
import com.briraren.app.ui.view.PopinEditText;
import com.briraren.app.ui.view.RoundedBgTextView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.virtuo.preparators.R;

/**
 * View references of activity_login, one field per view the login screen reads.
 */
public final class ActivityLoginBinding implements ViewBinding {
    /**
     * The layout's top view: the same object passed to bind, typed by the cast made there.
     */
    public final ConstraintLayout root;
    public final ExtendedFloatingActionButton confirmButton;
    public final PopinEditText emailInput;
    public final Guideline endGuideline;
    public final TextView forgotPasswordTextview;
    public final JumpingDotLoader jumpingLoader;
    public final View loadingBackground;
    /**
     * A constraint Group draws nothing itself. Changing its visibility applies to every view it
     * references in the layout, so one call shows or hides them together.
     */
    public final Group loadingGroup;
    public final TextView loginTitle;
    public final TextView notAnExpertMessage;
    public final RoundedBgTextView passwordError;
    public final PopinEditText passwordInput;
    public final MessageSnackView snackContainer;
    public final Guideline startGuideline;

    /**
     * Private, so every instance comes from bind, which has already checked that each argument is
     * non-null.
     */
    private ActivityLoginBinding(ConstraintLayout root, ExtendedFloatingActionButton confirmButton, PopinEditText emailInput, Guideline endGuideline, TextView forgotPasswordTextview, JumpingDotLoader jumpingLoader, View loadingBackground, Group loadingGroup, TextView loginTitle, TextView notAnExpertMessage, RoundedBgTextView passwordError, PopinEditText passwordInput, MessageSnackView snackContainer, Guideline startGuideline) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.emailInput = emailInput;
        this.endGuideline = endGuideline;
        this.forgotPasswordTextview = forgotPasswordTextview;
        this.jumpingLoader = jumpingLoader;
        this.loadingBackground = loadingBackground;
        this.loadingGroup = loadingGroup;
        this.loginTitle = loginTitle;
        this.notAnExpertMessage = notAnExpertMessage;
        this.passwordError = passwordError;
        this.passwordInput = passwordInput;
        this.snackContainer = snackContainer;
        this.startGuideline = startGuideline;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /** Binds the views of activity_login under [rootView]; a missing view throws, naming its id. */
    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Holds the id tried last. When the labelled block is left early, it still names the view
        // that was missing, for the message below. The initial 0 is always overwritten before use.
        int id = 0;
        // Each failed lookup breaks out of this labelled block to the throw after it. So the
        // success path returns from inside the block, and the throw runs only on a miss.
        missingId: {
            id = R.id.confirm_button;
            // The generic result is checked against the declared type here. A view of another
            // class under this id fails with ClassCastException rather than giving null.
            ExtendedFloatingActionButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }
            // Lookups run in this fixed order and stop at the first miss. If several views are
            // absent, only the earliest one in this order is reported.
            id = R.id.emailInput;
            PopinEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }
            id = R.id.endGuideline;
            Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
            if (endGuideline == null) {
                break missingId;
            }
            id = R.id.forgot_password_textview;
            TextView forgotPasswordTextview = ViewBindings.findChildViewById(rootView, id);
            if (forgotPasswordTextview == null) {
                break missingId;
            }
            id = R.id.jumpingLoader;
            JumpingDotLoader jumpingLoader = ViewBindings.findChildViewById(rootView, id);
            if (jumpingLoader == null) {
                break missingId;
            }
            id = R.id.loadingBackground;
            View loadingBackground = ViewBindings.findChildViewById(rootView, id);
            if (loadingBackground == null) {
                break missingId;
            }
            id = R.id.loadingGroup;
            Group loadingGroup = ViewBindings.findChildViewById(rootView, id);
            if (loadingGroup == null) {
                break missingId;
            }
            id = R.id.login_title;
            TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
            if (loginTitle == null) {
                break missingId;
            }
            id = R.id.notAnExpertMessage;
            TextView notAnExpertMessage = ViewBindings.findChildViewById(rootView, id);
            if (notAnExpertMessage == null) {
                break missingId;
            }
            id = R.id.passwordError;
            RoundedBgTextView passwordError = ViewBindings.findChildViewById(rootView, id);
            if (passwordError == null) {
                break missingId;
            }
            id = R.id.passwordInput;
            PopinEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }
            id = R.id.snackContainer;
            MessageSnackView snackContainer = ViewBindings.findChildViewById(rootView, id);
            if (snackContainer == null) {
                break missingId;
            }
            id = R.id.startGuideline;
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }
            // Reached only when all thirteen lookups found a view. A root that is not a
            // ConstraintLayout throws ClassCastException in this cast.
            return new ActivityLoginBinding((ConstraintLayout) rootView, confirmButton, emailInput, endGuideline, forgotPasswordTextview, jumpingLoader, loadingBackground, loadingGroup, loginTitle, notAnExpertMessage, passwordError, passwordInput, snackContainer, startGuideline);
        }
        // getResourceName turns the numeric id into its full resource name, for example one ending
        // in id/confirm_button, so the message shows which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
