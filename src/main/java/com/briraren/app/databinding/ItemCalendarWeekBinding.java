/*
 * Binds one calendar week row, a ConstraintLayout root that must hold seven TextViews with ids
 * day1 through day7. bind looks the ids up in order, stops at the first one it cannot find under
 * the root, and throws a NullPointerException naming that id. When all seven are found it builds
 * the binding, and getRoot returns the root it was given. ViewCalendarLineBinding binds two of
 * these rows.
 */
package com.briraren.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.virtuo.preparators.R;

public final class ItemCalendarWeekBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final ConstraintLayout rootLayout;

    public ItemCalendarWeekBinding(
        final ConstraintLayout rootView,
        final TextView day1,
        final TextView day2,
        final TextView day3,
        final TextView day4,
        final TextView day5,
        final TextView day6,
        final TextView day7
    ) {
        this.rootLayout = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * rootView must be the row's ConstraintLayout, or the cast at the end throws
     * ClassCastException. id always holds the id being looked up, so a null lookup leaves the
     * labeled block with id naming the missing view. For example, with day1 to day4 present and
     * day5 absent, the message names day5 and the later ids are never checked.
     */
    public static ItemCalendarWeekBinding bind(final View rootView) {
        int id;
        missingId:
        {
            id = R.id.day1;
            TextView day1 = ViewBindings.findChildViewById(rootView, id);
            if (day1 != null) {
                id = R.id.day2;
                TextView day2 = ViewBindings.findChildViewById(rootView, id);
                if (day2 != null) {
                    id = R.id.day3;
                    TextView day3 = ViewBindings.findChildViewById(rootView, id);
                    if (day3 != null) {
                        id = R.id.day4;
                        TextView day4 = ViewBindings.findChildViewById(rootView, id);
                        if (day4 != null) {
                            id = R.id.day5;
                            TextView day5 = ViewBindings.findChildViewById(rootView, id);
                            if (day5 != null) {
                                id = R.id.day6;
                                TextView day6 = ViewBindings.findChildViewById(rootView, id);
                                if (day6 != null) {
                                    id = R.id.day7;
                                    TextView day7 = ViewBindings.findChildViewById(rootView, id);
                                    if (day7 != null) {
                                        // Reached only when all seven lookups returned a view.
                                        return new ItemCalendarWeekBinding((ConstraintLayout) rootView, day1, day2, day3, day4, day5, day6, day7);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/name form of the id, and that form is what
        // appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
