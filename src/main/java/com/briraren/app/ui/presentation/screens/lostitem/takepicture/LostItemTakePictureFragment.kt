/*
 * Hosts the lost-item camera screen as a dialog fragment and builds its presenter from a new data
 * provider, a view proxy bound to the inflated view, the shared view model and the navigation
 * arguments.
 */
package com.briraren.app.ui.presentation.screens.lostitem.takepicture

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentLostItemTakePictureBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.lostitem.LostItemViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LostItemTakePictureFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_lost_item_take_picture
    override fun createPresenter(view: View): BasePresenter<*,*> {
        // Both delegates below are lazy, so they resolve on first use here even though they are
        // declared after this method.
        return LostItemTakePicturePresenter(
            LostItemTakePictureDataProvider(),
            LostItemTakePictureViewProxy(
                FragmentLostItemTakePictureBinding.bind(view)
            ),
            this, viewModel, navArgs.jobId, navArgs.lostItem
        )
    }
    /**
     * Obtained through Koin's sharedViewModel, so other fragments of the same activity see the
     * same jobId and lostItem.
     */
    private val viewModel : LostItemViewModel by sharedViewModel()
    private val navArgs: LostItemTakePictureFragmentArgs by navArgs()
}
