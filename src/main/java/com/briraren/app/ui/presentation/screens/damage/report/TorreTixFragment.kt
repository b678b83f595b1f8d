/*
 * Dialog fragment for the damage report screen that builds its presenter from a data provider, a
 * view proxy over the bound layout, the shared view model and the navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentTorreTixBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TorreTixFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_damage_report
    override fun createPresenter(view: View): BasePresenter<*, *> = TorreTixPresenter(
        provider = TorreTixDataProvider(),
        view = TorreTixViewProxy(FragmentTorreTixBinding.bind(view)),
        viewModel = viewModelLazy.value,
        torreTixMode = args.torreTixMode,
        jobId = args.jobId,
    )

    /**
     * Koin resolves this from the host activity, so other fragments of that activity get the same
     * instance.
     */
    private val viewModelLazy = sharedViewModel<TorreTixViewModel>()
    private val args by navArgs<TorreTixFragmentArgs>()
}
