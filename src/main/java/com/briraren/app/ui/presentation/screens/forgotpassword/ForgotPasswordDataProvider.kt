/*
 * Sends the reset request, made of an email and an optional license, to the auth REST service and
 * reports the outcome to the presenter. The network call runs on the IO dispatcher inside the
 * presenter's coroutine scope. The presenter's callbacks run on the main thread.
 */
package com.briraren.app.ui.presentation.screens.forgotpassword

import com.briraren.app.core.model.ForgotPasswordRequest
import com.briraren.app.core.net.APIException
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.AuthService
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.qualifier.named

class ForgotPasswordDataProvider : BaseDataProvider<ForgotPasswordDef.IPresenter>(), ForgotPasswordDef.IDataProvider {

    // Resolved from the environment Koin scope
    private val restServices: RestServiceProvider by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
    }

    override fun askForPasswordReset(email: String, license: String?) {
        val request = ForgotPasswordRequest(email, license)
        presenter.coroutineScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    restServices.getService(AuthService::class.java).forgotPassword(request)
                }
                presenter.onResetSuccess()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // This error code asks for a license, so it switches the screen into license mode
                // rather than showing an error message.
                if (e is APIException && e.errorCode == APIException.DRIVER_LICENSE_REQUIRED_CODE) {
                    presenter.requireLicense()
                } else {
                    presenter.onError(e)
                }
            }
        }
    }
}
