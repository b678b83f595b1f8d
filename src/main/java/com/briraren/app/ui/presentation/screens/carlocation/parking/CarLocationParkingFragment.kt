/*
 * Builds the parking-location dialog: it binds the inflated layout, then wires a new data provider
 * and view proxy into a presenter, together with the shared view model and the navigated job id.
 */
package com.briraren.app.ui.presentation.screens.carlocation.parking

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentCarLocationParkingBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarLocationParkingFragment : BaseDialogFragment() {

    override val layoutId = R.layout.fragment_car_location_parking

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so values the presenter
     * writes are visible to other fragments of that activity.
     */
    private val viewModel: CarLocationViewModel by sharedViewModel()
    private val args by navArgs<CarLocationParkingFragmentArgs>()

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = CarLocationParkingDataProvider()
        val viewProxy = CarLocationParkingViewProxy(FragmentCarLocationParkingBinding.bind(view))
        return CarLocationParkingPresenter(dataProvider, viewProxy, viewModel, args.jobId)
    }
}
