/*
 * Tracks one checked CheckedTextView among the layout's children; the selection changes only
 * through selectView, which notifies the listener.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import com.google.android.flexbox.FlexboxLayout

class FlexBoxCheckGroup @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null
) : FlexboxLayout(ctx, attrs, 0) {
    var checkedView: CheckedTextView? = null
        private set
    private var checkedChangeListener: OnCheckedChangeListener? = null

    /**
     * Unchecks the previous view first, and the listener fires even when the same view is selected
     * again. A null view throws after the old selection has already been cleared.
     */
    fun selectView(view: CheckedTextView?) {
        (checkedView as? Checkable)?.let {
            it.isChecked = false
        }
        checkedView = null

        view!!.isChecked = true
        checkedView = view

        checkedChangeListener?.onCheckedChanged(view)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View?)
    }
}
