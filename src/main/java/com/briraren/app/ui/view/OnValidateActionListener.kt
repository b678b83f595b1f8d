package com.briraren.app.ui.view

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * A listener that runs the validation action when the keyboard's
 * done action or the enter key is used.
 */
open class OnValidateActionListener(doOnValidation: () -> Unit) :
    TextView.OnEditorActionListener {
    private val onValidation: () -> Unit = doOnValidation

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // For IME actions, event can be null, so the enter key is checked through the event.
        if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            onValidation.invoke()
        }
        // Returning false lets the default editor action handling run as well.
        return false
    }
}
