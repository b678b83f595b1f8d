/*
 * Lets a dialog fragment handle the back key by passing the key release to onBackPressed; a
 * missing presenter counts as not handling back.
 */
package com.briraren.app.ui.fragment

import android.content.DialogInterface
import android.view.KeyEvent

interface VirtuoDialogFragment : VirtuoFragment, DialogInterface.OnKeyListener {
    fun presenterHandlesBack(): Boolean = presenter?.handlesBackPress() ?: false

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-up event is handled, so the key-down of the same press returns false and is
        // not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            return onBackPressed()
        }
        return false
    }
}
