package com.briraren.app.ui.presentation.screens.badge.verification

import buttons.IndexedClickRouter
import com.briraren.app.databinding.FragmentBadgeVerificationBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class BadgeVerificationViewProxy(viewBinding: FragmentBadgeVerificationBinding) : BaseViewProxy<BadgeVerificationDef.IPresenter>(viewBinding),
    BadgeVerificationDef.IView {

    init {
        // Indices 0 and 1 tell the two buttons apart within the shared click routing.
        viewBinding.confirmBadgeTransfer.setOnClickListener(IndexedClickRouter(this, 0))
        viewBinding.retryBadgeTransfer.setOnClickListener(IndexedClickRouter(this, 1))
    }
}
