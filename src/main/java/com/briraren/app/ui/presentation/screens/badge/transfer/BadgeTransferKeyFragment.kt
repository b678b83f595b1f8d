/*
 * A dialog fragment that wires up the badge transfer screen. createPresenter binds the inflated
 * view and builds a new data provider and view proxy. It hands them, with the shared view model
 * and the navigated jobId, to a new BadgeTransferKeyPresenter.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentBadgeTransferKeyBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.badge.BadgeTransferViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BadgeTransferKeyFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_badge_transfer_key

    private val args: BadgeTransferKeyFragmentArgs by navArgs()

    /**
     * Scoped to the host activity, so other screens using sharedViewModel see the same job id and
     * badge value.
     */
    private val viewModel: BadgeTransferViewModel by sharedViewModel()

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = BadgeTransferKeyDataProvider()
        val viewProxy = BadgeTransferKeyViewProxy(viewBinding = FragmentBadgeTransferKeyBinding.bind(view))
        return BadgeTransferKeyPresenter(dataProvider, viewProxy, viewModel, args.jobId)
    }
}
