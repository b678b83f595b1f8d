/*
 * Builds the note-editing dialog by binding the inflated layout, wrapping it in a view proxy and
 * handing it, with an empty data provider, to the presenter. The view model comes from Koin's
 * sharedViewModel, so it is scoped to the host activity and shared with other fragments there
 * rather than owned by this dialog.
 */
package com.briraren.app.ui.presentation.screens.carlocation.deliverynote

import android.view.View
import androidx.annotation.LayoutRes
import com.briraren.app.databinding.FragmentCarLocationDeliveryNoteBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.carlocation.CarLocationViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CarLocationDeliveryNoteFragment : BaseDialogFragment() {

    @LayoutRes
    override val layoutId = R.layout.fragment_car_location_delivery_note

    private val viewModel by sharedViewModel<CarLocationViewModel>()

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = CarLocationDeliveryNoteDataProvider()
        val binding = FragmentCarLocationDeliveryNoteBinding.bind(view)
        val carLocationDeliveryNoteViewProxy = CarLocationDeliveryNoteViewProxy(binding)
        return CarLocationDeliveryNotePresenter(dataProvider, carLocationDeliveryNoteViewProxy, viewModel)
    }
}
