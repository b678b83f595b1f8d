package com.briraren.app.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.dialog2.BottomSheetShowListener
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the job detail sheet: a full-height bottom sheet that keeps clear of the system bars
 * ([insetBottom]), builds the presenter on the inflated view and forwards the lifecycle to it.
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), VirtuoDialogFragment {

    abstract val layoutId: Int

    override var presenter: BasePresenter<*, *>? = null

    /** Bottom system-bar inset of the dialog window, taken off the sheet's height. */
    var insetBottom: Int = 0

    abstract fun createPresenter(view: View): BasePresenter<*, *>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        FragmentBottomSheetDialog(requireContext(), theme).apply { setOnKeyListener(this@BaseBottomSheetDialogFragment) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sheetDialog = dialog as? FragmentBottomSheetDialog
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, compat ->
            // Only records the size; the insets go on unchanged to other listeners.
            val windowInsets = sheetDialog?.window?.decorView?.let { ViewCompat.getRootWindowInsets(it) }
            insetBottom = windowInsets?.getInsets(FragmentBottomSheetDialog.insetsType)?.bottom ?: 0
            compat
        }
        sheetDialog?.setOnShowListener(BottomSheetShowListener(view, this))
        presenter = createPresenter(view).also {
            it.onCreate(savedInstanceState)
            it.onViewReady()
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        if (!presenterHandlesBack()) {
            dismiss()
        }
        return true
    }
}
