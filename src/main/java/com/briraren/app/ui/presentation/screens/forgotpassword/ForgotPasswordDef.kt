/*
 * Sets out how the forgot-password screen's parts talk to each other. The view forwards input to
 * the presenter, and the presenter asks the data provider for a reset. The data provider then
 * calls back with success, license-required or an error.
 */
package com.briraren.app.ui.presentation.screens.forgotpassword

import com.briraren.presentation.definition.Base
import com.briraren.presentation.definition.JetpackPresenter

interface ForgotPasswordDef {
    interface IPresenter : JetpackPresenter {
        fun isLicenseRequired(): Boolean

        fun requireLicense()

        fun onResetSuccess()

        fun submitReset(
            mail: String,
            license: String?
        )

        fun onError(th: Throwable?)
    }

    interface IView : Base.IView {
        fun showLicenseField()

        fun showLoading(load: Boolean)

        fun showMessage(
            message: String,
            error: Boolean
        )
    }

    interface IDataProvider : Base.IDataProvider {

        fun askForPasswordReset(
            mail: String,
            license: String?
        )
    }
}
