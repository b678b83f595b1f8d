/*
 * Hosts the pool screen by wiring a new data provider, a view proxy over the bound layout and the
 * view-lifecycle coroutine scope into a PoolPresenter.
 */
package com.briraren.app.ui.presentation.screens.pool

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.FragmentPoolBinding
import com.briraren.app.ui.fragment.BaseFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class PoolFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_pool

    override fun createPresenter(view: View): BasePresenter<*, *> {
        VLog.d("Study: Init presenter")

        val dataProvider = PoolDataProvider()
        val viewUpdater = PoolViewProxy(FragmentPoolBinding.bind(view))

        return PoolPresenter(
            dataProvider,
            viewUpdater,
            viewLifecycleOwner.lifecycleScope,
        )
    }
}
