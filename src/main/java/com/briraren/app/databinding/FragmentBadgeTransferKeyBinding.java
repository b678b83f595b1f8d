/*
 * Holds the badge-transfer screen's root ConstraintLayout plus the input, loader, toolbar, snack
 * view and confirm button, all found by bind with View.requireViewById. bind passes null for the
 * image view, so that field is null on every binding it builds.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.briraren.app.ui.view.BadgeNumberEditText;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;
import com.virtuo.preparators.R;

public final class FragmentBadgeTransferKeyBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final BadgeNumberEditText badgeInput;
    public final ImageView imageView;
    public final JumpingDotLoader jumpingLoader;
    public final MaterialToolbar toolbar;
    public final MessageSnackView snackView;
    public final MaterialButton confirmBadgeNumber;

    /**
     * Public, so callers may also build a binding directly with any views, nulls included.
     */
    public FragmentBadgeTransferKeyBinding(ConstraintLayout root, BadgeNumberEditText badgeInput, ImageView imageView, JumpingDotLoader jumpingLoader, MaterialToolbar toolbar, MessageSnackView snackView, MaterialButton confirmBadgeNumber) {
        this.root = root;
        this.badgeInput = badgeInput;
        this.imageView = imageView;
        this.jumpingLoader = jumpingLoader;
        this.toolbar = toolbar;
        this.snackView = snackView;
        this.confirmBadgeNumber = confirmBadgeNumber;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** Binds fragment_badge_transfer_key: the views its view proxy reads, by id. */
    public static FragmentBadgeTransferKeyBinding bind(View root) {
        // Arguments are evaluated left to right. The root cast fails first on a
        // non-ConstraintLayout. After that, the first id requireViewById cannot find throws
        // IllegalArgumentException, in the order badgeInput, jumpingLoader, toolbar, snackView,
        // confirmBadgeNumber.
        return new FragmentBadgeTransferKeyBinding((ConstraintLayout) root, root.requireViewById(R.id.badgeInput),
                null, root.requireViewById(R.id.jumpingLoader), root.requireViewById(R.id.toolbar),
                root.requireViewById(R.id.snackView), root.requireViewById(R.id.confirmBadgeNumber));
    }
}
