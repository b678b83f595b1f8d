/*
 * Dialog for the airport car-location step. When the base class asks for a presenter, it builds a
 * data provider and a view proxy over the bound layout. It then joins them in a presenter that
 * also gets the shared view model and the job id from the navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentCarLocationAirportBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarLocationAirportFragment : BaseDialogFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the parking fields set here are
     * seen by the other car-location screens.
     */
    private val viewModel by sharedViewModel<CarLocationViewModel>()

    private val args: CarLocationAirportFragmentArgs by navArgs()

    override val layoutId: Int = R.layout.fragment_car_location_airport

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = CarLocationAirportDataProvider()
        val viewProxy = CarLocationAirportViewProxy(FragmentCarLocationAirportBinding.bind(view))
        return CarLocationAirportPresenter(dataProvider, viewProxy, viewModel, args.jobId)
    }

}
