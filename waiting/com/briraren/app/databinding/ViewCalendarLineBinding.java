package com.briraren.app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds two week rows that both reuse the IDs day1 to day7. Each row must be bound from its own
 * included root, never from this root.
 */
public final class ViewCalendarLineBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootView;
    public final ItemCalendarWeekBinding firstWeek;
    public final ItemCalendarWeekBinding secondWeek;

    public ViewCalendarLineBinding(
        final ConstraintLayout rootView,
        final ItemCalendarWeekBinding firstWeek,
        final ItemCalendarWeekBinding secondWeek
    ) {
        this.rootView = rootView;
        this.firstWeek = firstWeek;
        this.secondWeek = secondWeek;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
