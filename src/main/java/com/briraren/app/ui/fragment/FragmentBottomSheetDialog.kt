package com.briraren.app.ui.fragment

import android.content.Context
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The bottom sheet dialog of [BaseBottomSheetDialogFragment]; [insetsType] names the window insets
 * the sheet keeps clear of.
 */
class FragmentBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    companion object {
        val insetsType: Int = WindowInsetsCompat.Type.systemBars()
    }
}
