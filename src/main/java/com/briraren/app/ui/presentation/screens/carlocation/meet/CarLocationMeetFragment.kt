/*
 * Hosts the meet dialog and builds its presenter when the base dialog asks for one.
 * createPresenter binds the inflated view, wraps it in a view proxy, and passes the presenter a
 * new data provider, the shared CarLocationViewModel and the jobId from navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.carlocation.meet

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentCarLocationMeetBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarLocationMeetFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_car_location_meet

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val provider = CarLocationMeetDataProvider()
        val binding = FragmentCarLocationMeetBinding.bind(view)
        val vProxy = CarLocationMeetViewProxy(binding)

        return CarLocationMeetPresenter(provider, vProxy, viewModel, navArgs.jobId)
    }

    /**
     * Shared with the host activity, so other car-location screens see the same instance and its
     * state.
     */
    private val viewModel: CarLocationViewModel by sharedViewModel()
    private val navArgs by navArgs<CarLocationMeetFragmentArgs>()

}
