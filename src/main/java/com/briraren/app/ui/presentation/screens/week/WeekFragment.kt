/*
 * Wires the week screen: it binds the inflated layout, wraps it in a view proxy and builds the
 * presenter with a fresh data provider.
 */
package com.briraren.app.ui.presentation.screens.week

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.briraren.app.databinding.FragmentWeekBinding
import com.briraren.app.ui.fragment.BaseFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class WeekFragment : BaseFragment() {
    override val layoutId: Int = R.layout.fragment_week

    override fun createPresenter(fragmentView: View): BasePresenter<*, *> {
        val dataProvider = WeekDataProvider()
        val binding = FragmentWeekBinding.bind(fragmentView)
        val view = WeekViewProxy(binding)
        // The view lifecycle scope cancels the presenter's coroutines when the fragment's view is
        // destroyed, not only when the fragment itself is.
        return WeekPresenter(dataProvider, view, viewLifecycleOwner.lifecycleScope, defaultIndex = WeekDef.IView.defaultIndex)
    }
}
