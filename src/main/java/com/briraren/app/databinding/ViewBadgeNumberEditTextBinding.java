package com.briraren.app.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Binding for two text inputs with a separator view between them. The root is kept as a plain
 * View, so no layout type is assumed.
 */
public final class ViewBadgeNumberEditTextBinding implements ViewBinding {
    /**
     * The root view of the inflated layout.
     */
    public final View rootView;
    public final TextInputEditText numberInput;
    public final TextInputEditText secondInput;

    public ViewBadgeNumberEditTextBinding(
        final View rootView,
        final TextInputEditText numberInput,
        final View numberSeparator,
        final TextInputEditText secondInput
    ) {
        this.rootView = rootView;
        this.numberInput = numberInput;
        this.secondInput = secondInput;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
