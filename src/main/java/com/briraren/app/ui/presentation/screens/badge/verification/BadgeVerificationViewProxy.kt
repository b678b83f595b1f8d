package com.briraren.app.ui.presentation.screens.badge.verification

import com.briraren.app.databinding.FragmentBadgeVerificationBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class BadgeVerificationViewProxy(viewBinding: FragmentBadgeVerificationBinding) : BaseViewProxy<BadgeVerificationDef.IPresenter>(viewBinding),
    BadgeVerificationDef.IView {

    init {
        // The two arms of the index router (buttons.IndexedClickRouter, a class that exists
        // nowhere), written in place: 0 confirms, 1 retries (back to the transfer screen).
        viewBinding.confirmBadgeTransfer.setOnClickListener { presenter.confirmBadgeTransfer() }
        viewBinding.retryBadgeTransfer.setOnClickListener { presenter.closeVerification() }
    }
}
