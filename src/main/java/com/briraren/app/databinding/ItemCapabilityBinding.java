/*
 * Binds a capability row: title, subtitle, arrow, progress bar, separator and a FakeChip step,
 * placed between start and end Guidelines in a ConstraintLayout. bind looks up the eight child ids
 * in a fixed order. At the first one missing it throws a NullPointerException naming it, and it
 * builds the binding only when every view is found. The Guidelines must be present for bind to
 * succeed, but the constructor stores only the root and the six content views.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briraren.app.ui.view.FakeChip;
import com.virtuo.preparators.R;

public final class ItemCapabilityBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootLayout;
    /**
     * bind only passes views it actually found, so a binding built through bind has none of these
     * fields null.
     */
    public final TextView arrow;
    public final TextView capabilitySubtitle;
    public final TextView capabilityTitle;
    public final ProgressBar progress;
    public final View separator;
    public final FakeChip step;

    /**
     * Takes views that are already resolved and does no lookups or null checks of its own.
     */
    public ItemCapabilityBinding(
        final ConstraintLayout rootView,
        final TextView arrow,
        final TextView capabilitySubtitle,
        final TextView capabilityTitle,
        final Guideline endMargin,
        final ProgressBar progress,
        final View separator,
        final Guideline startMargin,
        final FakeChip step
    ) {
        this.rootLayout = rootView;
        this.arrow = arrow;
        this.capabilitySubtitle = capabilitySubtitle;
        this.capabilityTitle = capabilityTitle;
        this.progress = progress;
        this.separator = separator;
        this.step = step;
    }

    @Override
    public View getRoot() {
        return this.rootLayout;
    }

    /**
     * The lookup order decides which id is reported when several are missing. With both progress
     * and step absent, the search stops at progress and names it. rootView must be a
     * ConstraintLayout, or the final cast throws.
     */
    public static ItemCapabilityBinding bind(final View rootView) {
        int id;
        missingId:
        {
            id = R.id.arrow;
            TextView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow != null) {
                id = R.id.capabilitySubtitle;
                TextView capabilitySubtitle = ViewBindings.findChildViewById(rootView, id);
                if (capabilitySubtitle != null) {
                    id = R.id.capabilityTitle;
                    TextView capabilityTitle = ViewBindings.findChildViewById(rootView, id);
                    if (capabilityTitle != null) {
                        // The Guideline is checked only for presence; the binding keeps no field
                        // for it.
                        id = R.id.endMargin;
                        Guideline endMargin = ViewBindings.findChildViewById(rootView, id);
                        if (endMargin != null) {
                            id = R.id.progress;
                            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
                            if (progress != null) {
                                id = R.id.separator;
                                View separator = ViewBindings.findChildViewById(rootView, id);
                                if (separator != null) {
                                    id = R.id.startMargin;
                                    Guideline startMargin = ViewBindings.findChildViewById(rootView, id);
                                    if (startMargin != null) {
                                        id = R.id.step;
                                        FakeChip step = ViewBindings.findChildViewById(rootView, id);
                                        if (step != null) {
                                            return new ItemCapabilityBinding((ConstraintLayout) rootView, arrow, capabilitySubtitle, capabilityTitle, endMargin, progress, separator, startMargin, step);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id names whichever lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
