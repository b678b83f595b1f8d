/*
 * Fragment contract giving an optional presenter and a back-press handler that reports whether it
 * consumed the press.
 */
package com.briraren.app.ui.fragment

import androidx.lifecycle.LifecycleOwner
import com.briraren.app.ui.presentation.presenter.BasePresenter

interface VirtuoFragment : LifecycleOwner {
    val presenter: BasePresenter<*, *>?
    fun onBackPressed(): Boolean
}
