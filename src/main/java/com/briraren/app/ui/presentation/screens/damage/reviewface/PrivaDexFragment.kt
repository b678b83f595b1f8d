/*
 * Dialog fragment that builds the damage face review screen. It binds the view it was given and
 * creates a new data provider and view proxy. It hands these to the presenter with a view model
 * shared across fragments, that view model's job id, and the zone from the navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentPrivaDexBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PrivaDexFragment : BaseDialogFragment() {

    override val layoutId = R.layout.fragment_damage_review_face
    /**
     * Shared through the activity, so the job id and damage state carry over from the other damage
     * screens.
     */
    private val viewModel: TorreTixViewModel by sharedViewModel()

    /**
     * Parsed lazily from the fragment arguments, so a missing carGlobalZone throws only on first
     * read.
     */
    private val navArgs: PrivaDexFragmentArgs by navArgs()

    /**
     * Receives the view after it is inflated, so the binding only binds and does not inflate
     * again.
     */
    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = PrivaDexDataProvider()
        val viewProxy = PrivaDexViewProxy(FragmentPrivaDexBinding.bind(view))
        return PrivaDexPresenter(
            dataProvider,
            viewProxy,
            viewModel,
            viewModel.jobId,
            navArgs.carGlobalZone
        )
    }
}
