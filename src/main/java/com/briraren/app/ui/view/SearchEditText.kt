package com.briraren.app.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.briraren.app.core.util.AndroidUtil

class SearchEditText(context: Context, attr: AttributeSet?) : AppCompatEditText(context, attr) {
    init {
        val placeholder = EditTextStyleHelper(context, attr).styleText(hint)
        hint = placeholder
    }

    var parentView: View? = null

    /**
     * With parentView set, back while the keyboard is up moves focus to parentView and hides the
     * keyboard of the Activity the view's context wraps. Returning false leaves back to its normal
     * handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && parentView != null) {
            clearFocus()
            parentView?.requestFocus()
            var activity = context
            while (activity !is Activity && activity is ContextWrapper) activity = activity.baseContext
            AndroidUtil.hideKeyboard(activity as? Activity)
        }
        return false
    }
}
