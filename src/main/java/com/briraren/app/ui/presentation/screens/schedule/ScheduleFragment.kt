/*
 * Hosts the schedule screen and builds its presenter from a fresh data provider and a view proxy
 * bound to the inflated layout.
 */
package com.briraren.app.ui.presentation.screens.schedule

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.databinding.FragmentScheduleBinding
import com.briraren.app.ui.fragment.BaseFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class ScheduleFragment : BaseFragment()
{
    override val layoutId = R.layout.fragment_schedule

    override fun createPresenter(view: View): BasePresenter<*, *>
    {
        val dataProvider = ScheduleDataProvider()
        val binding = FragmentScheduleBinding.bind(view)
        val viewProxy = ScheduleViewProxy(binding)
        // The presenter receives a scope tied to the fragment's view lifecycle, and that scope is
        // cancelled when the view is destroyed.
        return SchedulePresenter(dataProvider, viewProxy, viewLifecycleOwner.lifecycleScope)
    }
}
