/*
 * Hosts the damage-type selection screen as a dialog. When asked for a presenter, it binds the
 * inflated view and builds the data provider, view proxy and presenter. It hands the presenter the
 * shared TorreTixViewModel and the global zone taken from the navigation arguments.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import android.view.View
import androidx.annotation.LayoutRes
import androidx.navigation.fragment.navArgs
import com.briraren.app.databinding.FragmentNewDamageSelectTypeBinding
import com.briraren.app.ui.fragment.BaseDialogFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.virtuo.preparators.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The fragment for selecting the damage type.
 */
class NewDamageSelectTypeFragment : BaseDialogFragment() {

    /**
     * Shared with the host activity, so the new damage assembled across the screens is read and
     * updated in one view model instance.
     */
    private val viewModel: TorreTixViewModel by sharedViewModel()
    /**
     * Parsed from the fragment arguments on first access; a missing or null carGlobalZone throws
     * IllegalArgumentException.
     */
    private val args: NewDamageSelectTypeFragmentArgs by navArgs()

    @LayoutRes
    override val layoutId = R.layout.fragment_new_damage_select_type

    override fun createPresenter(view: View): BasePresenter<*, *> {
        return NewDamageSelectTypePresenter(
            NewDamageSelectTypeDataProvider(),
            NewDamageSelectTypeViewProxy(FragmentNewDamageSelectTypeBinding.bind(view)),
            viewModel,
            args.carGlobalZone,
        )
    }
}
