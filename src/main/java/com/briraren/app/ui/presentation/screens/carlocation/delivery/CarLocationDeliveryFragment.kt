/*
 * Creates the delivery-location dialog and builds its presenter from a new data provider, a view
 * proxy over the inflated layout, the shared view model, and the job id and delivery mode from the
 * navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.carlocation.delivery

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentCarLocationDeliveryBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarLocationDeliveryFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_car_location_delivery
    /**
     * Scoped to the host activity, so this dialog shares the view model instance with the other
     * car-location screens.
     */
    private val viewModel: CarLocationViewModel by sharedViewModel()

    private val args: CarLocationDeliveryFragmentArgs by navArgs()

    /**
     * Binds the binding to the already-inflated view passed in, rather than inflating the layout
     * again.
     */
    override fun createPresenter(view: View): BasePresenter<*, *> =
        CarLocationDeliveryPresenter(
            CarLocationDeliveryDataProvider(),
            CarLocationDeliveryViewProxy(FragmentCarLocationDeliveryBinding.bind(view)),
            this,
            viewModel,
            args.jobId,
            args.deliveryMode
        )
}
