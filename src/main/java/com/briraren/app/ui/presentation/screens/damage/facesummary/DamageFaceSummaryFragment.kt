/*
 * Dialog fragment for the face summary. It builds its presenter from a new data provider, a view
 * proxy over the bound layout, the activity-scoped TorreTixViewModel and the carGlobalZone
 * navigation argument.
 */
package com.briraren.app.ui.presentation.screens.damage.facesummary

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentDamageFaceSummaryBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DamageFaceSummaryFragment : BaseDialogFragment() {

    /**
     * Resolved from the host activity's scope, so this dialog and the other fragments of that
     * activity share one instance.
     */
    private val viewModel: TorreTixViewModel by sharedViewModel()
    private val navArgs: DamageFaceSummaryFragmentArgs by navArgs()

    override val layoutId: Int = R.layout.fragment_damage_face_summary

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val provider = DamageFaceSummaryDataProvider()
        val infoview = DamageFaceSummaryViewProxy(FragmentDamageFaceSummaryBinding.bind(view))
        // navArgs is lazy, so this first access parses the arguments bundle and throws if
        // carGlobalZone is missing or null.
        return DamageFaceSummaryPresenter(provider, infoview, viewModel, navArgs.carGlobalZone)
    }
}
