/*
 * Declares the verification screen's contracts: the presenter adds confirm and close actions,
 * while the data provider and view add nothing.
 */
package com.briraren.app.ui.presentation.screens.badge.verification

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

object BadgeVerificationDef {
    interface IDataProvider : Base.IDataProvider

    interface IPresenter : JetpackPresenter {
        fun confirmBadgeTransfer()
        fun closeVerification()
    }

    interface IView : Base.IView
}
