/*
 * Builds the profile screen: the inflated view is bound, a new data provider and view proxy are
 * created, and both are passed to a new presenter. This means each createPresenter call gets a
 * fresh set.
 */
package com.briraren.app.ui.presentation.screens.profile

import android.view.View
import com.briraren.app.databinding.FragmentProfileBinding
import com.briraren.app.ui.fragment.BaseFragment
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R

class ProfileFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_profile

    override fun createPresenter(view: View): BasePresenter<*, *> {
        val dataProvider = ProfileDataProvider()
        val viewProxy = ProfileViewProxy(FragmentProfileBinding.bind(view))

        return ProfilePresenter(dataProvider, viewProxy)
    }
}
