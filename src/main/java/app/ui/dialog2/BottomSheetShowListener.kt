/*
 * When the bottom sheet dialog appears, stretches the content view to the screen height minus the
 * fragment's bottom inset, clears the sheet container's background, and makes the sheet open fully
 * at that same height without a collapsed state.
 */
package app.ui.dialog2

import android.content.DialogInterface
import android.content.res.Resources
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briraren.app.ui.fragment.BaseBottomSheetDialogFragment
import com.virtuo.preparators.R

class BottomSheetShowListener(
    private val view: View,
    private val fragment: BaseBottomSheetDialogFragment
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        val lp = view.layoutParams
        // Uses the whole display's height, not the window's; for example, 2000 px with insetBottom
        // 100 gives 1900.
        lp.height = Resources.getSystem().displayMetrics.heightPixels - fragment.insetBottom
        view.layoutParams = lp

        val bottomSheetDialog = dialog as? BottomSheetDialog
        val bottomSheetInternal = bottomSheetDialog
            ?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheetInternal?.background = null

        bottomSheetDialog
            ?.behavior
            ?.run {
                skipCollapsed = true
                isFitToContents = true
                peekHeight = (Resources.getSystem().displayMetrics.heightPixels - fragment.insetBottom)
            }
    }
}
