/*
 * Gives a screen fragment a presenter built on its view each time that view is created.
 * onViewCreated makes the presenter and starts it with onCreate, then onViewReady. Each lifecycle
 * callback reaches it after the fragment's own super call, and back presses are passed to it.
 */
package com.briraren.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.briraren.app.ui.presentation.presenter.BasePresenter

/**
 * Base of the tab screens: inflates [layoutId], builds the screen's presenter on the inflated view
 * and forwards the fragment's lifecycle and back presses to it.
 */
abstract class BaseFragment : Fragment(), VirtuoFragment {

    abstract val layoutId: Int

    override var presenter: BasePresenter<*, *>? = null

    abstract fun createPresenter(view: View): BasePresenter<*, *>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    /**
     * Each new view gets a new presenter, replacing the last one. Until the first one exists,
     * presenter is null and the safe calls below do nothing.
     */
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
     * With no presenter, or one that declines, false is returned so the back press is left for the
     * caller to handle.
     */
    override fun onBackPressed(): Boolean = presenter?.handlesBackPress() ?: false
}
