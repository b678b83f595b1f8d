/*
 * Binds the profile layout: any toolbar menu click starts the disconnect confirmation, the version
 * label gets a fixed text, and the presenter sets the user name.
 */
package com.briraren.app.ui.presentation.screens.profile

import com.briraren.app.databinding.FragmentProfileBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class ProfileViewProxy(private val binding: FragmentProfileBinding) : BaseViewProxy<ProfileDef.IPresenter>(binding), ProfileDef.IView {

    init {
        binding.matToolbar.setOnMenuItemClickListener {
            presenter.disconnect()
            // Returning true marks the menu click as handled.
            true
        }
        // The version text is a fixed literal and is not read from the build at runtime.
        binding.versionName.text = "4.1.16 (19602)"
    }

    fun setUserName(userName: String) {
        binding.userNameTextview.text = userName
    }

}
