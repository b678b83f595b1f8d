/*
 * Hosts the damage zone picker as a dialog fragment and wires its parts together. It builds a data
 * provider and a view proxy bound to the inflated layout, then hands both to a presenter. The
 * presenter also gets the shared view model and the global zone taken from the navigation
 * arguments.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentNewDamageSelectZoneBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewDamageSelectZoneFragment : BaseDialogFragment() {
    override val layoutId = R.layout.fragment_new_damage_select_zone

    /**
     * Shared with the host activity, so the new-damage draft edited here is the same one the other
     * steps see.
     */
    private val viewModel: TorreTixViewModel by sharedViewModel()
    private val args by navArgs<NewDamageSelectZoneFragmentArgs>()

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = NewDamageSelectZoneDataProvider()
        val viewProxy = NewDamageSelectZoneViewProxy(FragmentNewDamageSelectZoneBinding.bind(view))
        return NewDamageSelectZonePresenter(dataProvider, viewProxy, viewModel, args.carGlobalZone)
    }
}
