package com.briraren.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.virtuo.preparators.R;

/**
 * Binding of the badge number field (a merge layout): the edit text that holds the typed digits,
 * its clickable background and the text view that shows them masked.
 */
public final class ViewBadgeNumberEditTextBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final View rootView;
    public final EditText badgeEditText;
    public final View badgeEditTextBackground;
    public final TextView displayedBadgeEditText;

    public ViewBadgeNumberEditTextBinding(
        final View rootView,
        final EditText badgeEditText,
        final View badgeEditTextBackground,
        final TextView displayedBadgeEditText
    ) {
        this.rootView = rootView;
        this.badgeEditText = badgeEditText;
        this.badgeEditTextBackground = badgeEditTextBackground;
        this.displayedBadgeEditText = displayedBadgeEditText;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /** Inflates view_badge_number_edit_text (a merge layout) into [parent]. */
    public static ViewBadgeNumberEditTextBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.view_badge_number_edit_text, parent);
        return new ViewBadgeNumberEditTextBinding(parent, parent.requireViewById(R.id.badgeEditText),
                parent.requireViewById(R.id.badgeEditTextBackground), parent.requireViewById(R.id.displayedBadgeEditText));
    }
}
