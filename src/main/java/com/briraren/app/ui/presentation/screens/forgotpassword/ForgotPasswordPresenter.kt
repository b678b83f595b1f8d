/*
 * Sits between view and data provider. submitReset turns the loading indicator on and starts the
 * request, and each callback turns it off before updating the view. It also remembers when the
 * server has demanded a license, so the view can validate that field.
 */
package com.briraren.app.ui.presentation.screens.forgotpassword

import androidx.lifecycle.ViewModel
import com.briraren.app.core.net.findApiException
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.virtuo.preparators.R
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class ForgotPasswordPresenter(
    dataProvider: ForgotPasswordDef.IDataProvider,
    view: ForgotPasswordDef.IView,
    override var coroutineScope: CoroutineScope,
    override val viewModel: ViewModel? = null
) : BasePresenter<ForgotPasswordDef.IDataProvider, ForgotPasswordDef.IView>(dataProvider, view),
    ForgotPasswordDef.IPresenter {

    /**
     * Only requireLicense sets this and nothing clears it, so after the first demand every later
     * submit needs a non-blank license.
     */
    private var licenseRequired = false

    override fun isLicenseRequired(): Boolean = licenseRequired

    override fun requireLicense() {
        setLoading(false)
        licenseRequired = true
        view.showLicenseField()
    }

    override fun onResetSuccess() {
        setLoading(false)
        view.showMessage(context.getString(R.string.forgot_password_success), false)
    }

    override fun submitReset(mail: String, license: String?) {
        setLoading(true)
        dataProvider.askForPasswordReset(mail, license)
    }

    private fun setLoading(load: Boolean) {
        view.showLoading(load)
    }

    override fun onError(th: Throwable?) {
        setLoading(false)
        val apiException: IOException? = th?.findApiException()
        // Uses the generic error text when findApiException yields nothing or the exception has no
        // message.
        val message: String = apiException?.message ?: context.getString(R.string.unexpected_error)
        view.showMessage(message, true)
    }
}
