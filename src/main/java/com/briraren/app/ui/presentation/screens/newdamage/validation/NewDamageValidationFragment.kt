/*
 * Hosts the damage validation dialog and builds its presenter from four parts: a data provider, a
 * view proxy over the bound layout, the view model shared through Koin with the hosting activity's
 * screens, and the carGlobalZone navigation argument.
 */
package com.briraren.app.ui.presentation.screens.newdamage.validation

import android.view.View
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentNewDamageValidationBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewDamageValidationFragment : BaseDialogFragment() {

    override val layoutId: Int = R.layout.fragment_new_damage_validation

    private val viewModel: Lazy<TorreTixViewModel> = sharedViewModel()
    private val navArgs by navArgs<NewDamageValidationFragmentArgs>()

    /**
     * Binding assumes the passed view is the root of fragment_new_damage_validation, and reading
     * navArgs here parses the arguments, which fails when carGlobalZone is missing.
     */
    override fun createPresenter(view: View): BasePresenter<*, *> {
        return NewDamageValidationPresenter(
            dataProvider = NewDamageValidationDataProvider(),
            view = NewDamageValidationViewProxy(FragmentNewDamageValidationBinding.bind(view)),
            viewModel = viewModel.value,
            carGlobalZone = navArgs.carGlobalZone
        )
    }
}
