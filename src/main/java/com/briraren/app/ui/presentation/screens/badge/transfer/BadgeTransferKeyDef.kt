/*
 * Declares the view, presenter and data-provider contracts for the badge key transfer screen. The
 * data provider reports badge length bounds and submits a badge, answering through onError or
 * onTransferSuccess, while the presenter exposes the shared BadgeTransferViewModel.
 */
package com.briraren.app.ui.presentation.screens.badge.transfer

import com.briraren.app.ui.presentation.screens.badge.BadgeTransferViewModel
import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface BadgeTransferKeyDef {
    interface IView : Base.IView {
        fun setLoading(isLoading: Boolean)
        fun showMessage(message: String, dismissCallback: (() -> Unit)?)
    }

    interface IPresenter : JetpackPresenter {
        fun setBadgeNumber(number: String)
        fun onError(error: Throwable?)
        fun onTransferSuccess()
        override val viewModel: BadgeTransferViewModel
        fun close()
        fun isBadgeValid(number: String):Boolean
    }

    interface IDataProvider : Base.IDataProvider {
        val minBadgeLength: Int
        val maxBadgeLength: Int
        fun addBadge(badgeValue: String)
    }
}
