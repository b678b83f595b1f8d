/*
 * An EditText that installs a focus listener and restyles its hint through EditTextStyleHelper
 * when it is constructed.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import app.ui.listeners.EditTextFocusListener

class VirtuoEditText(context: Context, attrs: AttributeSet?): AppCompatEditText(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        onFocusChangeListener = EditTextFocusListener(this, context)
        hint = EditTextStyleHelper(context, attrs).styleText(hint)
    }
}
