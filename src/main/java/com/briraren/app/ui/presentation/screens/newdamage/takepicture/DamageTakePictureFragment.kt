/*
 * Assembles the damage photo screen: when the view is created, it pairs a fresh data provider and
 * a view proxy over the bound layout with a presenter that gets the shared view model and both
 * navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.newdamage.takepicture

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentDamageTakePictureBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DamageTakePictureFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_damage_take_picture

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the new damage the presenter
     * writes stays visible to other fragments of that activity.
     */
    private val viewModel: TorreTixViewModel by sharedViewModel()

    private val navArgs: DamageTakePictureFragmentArgs by navArgs()

    override fun createPresenter(view: View): BasePresenter<*, *> {
                val provider = DamageTakePictureDataProvider()

        val proxy = DamageTakePictureViewProxy(
            FragmentDamageTakePictureBinding.bind(view)
        )

        return DamageTakePicturePresenter(provider, proxy, this, viewModel, navArgs.carGlobalZone, navArgs.brokenDamageId)
    }
}
