package com.briraren.app.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter

/**
 * Base of the full-screen dialog screens of the job flow: inflates [layoutId], builds the presenter
 * on the inflated view, forwards the lifecycle to it and lets it take the back key first.
 */
abstract class BaseDialogFragment : DialogFragment(), VirtuoDialogFragment {

    abstract val layoutId: Int

    override var presenter: BasePresenter<*, *>? = null

    abstract fun createPresenter(view: View): BasePresenter<*, *>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Light_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setOnKeyListener(this@BaseDialogFragment) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

    /**
     * The presenter takes the back key first; otherwise the dialog closes like a navigation back.
     */
    override fun onBackPressed(): Boolean {
        if (!presenterHandlesBack()) {
            dismiss()
        }
        return true
    }
}
