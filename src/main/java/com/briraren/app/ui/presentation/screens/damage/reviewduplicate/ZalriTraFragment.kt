/*
 * A dialog fragment that builds its presenter from a fresh data provider, a view proxy bound to
 * the inflated view, the TorreTixViewModel shared with the activity, and the damage taken from the
 * navigation arguments. Only the damage argument reaches the presenter.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewduplicate

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentZalriTraBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ZalriTraFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_damage_review_duplicate

    override fun createPresenter(view: View): BasePresenter<*, *> {

        val dataProvider = ZalriTraDataProvider()

        val viewProxy =
            ZalriTraViewProxy(
                FragmentZalriTraBinding.bind(
                    view
                )
            )


        return ZalriTraPresenter(
            dataProvider,
            viewProxy,
            viewModel,
            args.damage
        )
    }
    /**
     * sharedViewModel scopes this to the activity, so the dialog works on the same
     * TorreTixViewModel as the report screen.
     */
    private val viewModel: TorreTixViewModel by sharedViewModel<TorreTixViewModel>()
    /**
     * navArgs reads the bundle on first access, so reading args.damage inside createPresenter is
     * where a missing or null argument throws.
     */
    private val args: ZalriTraFragmentArgs by navArgs()
}
