/*
 * Binds a calendar line, a LinearLayout that includes two week rows: one for day letters and one
 * for day numbers. Each row is bound as an ItemCalendarWeekBinding. inflate builds the line
 * unattached, adds it to the parent when asked, and delegates to bind, which finds the two include
 * roots and binds each one.
 */
package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.virtuo.preparators.R;

public final class ViewCalendarLineBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final LinearLayout rootView;
    /**
     * Both fields are week rows built from the same layout; they differ only in which include they
     * come from.
     */
    public final ItemCalendarWeekBinding dateLetters;
    public final ItemCalendarWeekBinding dateNumbers;

    public ViewCalendarLineBinding(
        final LinearLayout rootView,
        final ItemCalendarWeekBinding dateLetters,
        final ItemCalendarWeekBinding dateNumbers
    ) {
        this.rootView = rootView;
        this.dateLetters = dateLetters;
        this.dateNumbers = dateNumbers;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates view_calendar_line; CalendarLineView attaches it to itself.
     */
    public static ViewCalendarLineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach false keeps root as the line itself, which bind then casts to LinearLayout.
        View root = inflater.inflate(R.layout.view_calendar_line, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each included row is bound from its own root (the include's id), so the two rows' day ids
     * don't clash.
     */
    public static ViewCalendarLineBinding bind(View rootView) {
        int id = R.id.dateLetters;
        View dateLetters = ViewBindings.findChildViewById(rootView, id);
        if (dateLetters != null) {
            id = R.id.dateNumbers;
            View dateNumbers = ViewBindings.findChildViewById(rootView, id);
            if (dateNumbers != null) {
                // Each week bind runs only after both include roots are found. A missing day in
                // the letters row throws from that bind before the numbers row is bound.
                return new ViewCalendarLineBinding((LinearLayout) rootView,
                    ItemCalendarWeekBinding.bind(dateLetters), ItemCalendarWeekBinding.bind(dateNumbers));
            }
        }
        // id holds dateLetters or dateNumbers, whichever lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
