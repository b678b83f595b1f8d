/*
 * Holds the badge-verification screen's root and its confirm and retry buttons, built directly
 * through the public constructor.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.briraren.app.ui.view.JumpingDotLoader;
import com.briraren.app.ui.view.MessageSnackView;

public final class FragmentBadgeVerificationBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final MaterialButton confirmBadgeTransfer;
    public final MaterialButton retryBadgeTransfer;

    /**
     * Keeps only the root and the two buttons: the first becomes confirmBadgeTransfer and the
     * second retryBadgeTransfer. The guidelines, loader, snack view and texts are accepted and
     * dropped.
     */
    public FragmentBadgeVerificationBinding(ConstraintLayout root, MaterialButton buttonFirst, Guideline labelGuideline, JumpingDotLoader loader, MaterialButton buttonSecond, MessageSnackView view, Guideline guidelineSecond, TextView textFirst, TextView textSecond) {
        this.root = root;
        this.confirmBadgeTransfer = buttonFirst;
        this.retryBadgeTransfer = buttonSecond;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
