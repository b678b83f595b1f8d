/*
 * Drives the login screen between the view and the data provider. A login request turns the view's
 * loading state on and hands the credentials to the data provider. onLoginSucceeded and
 * onLoginFailed turn loading off again. They then either identify the user and move on to
 * PivotActivity, or show an error. Runtime permissions are requested as soon as the presenter is
 * constructed.
 */
package com.briraren.app.ui.presentation.screens.login

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ViewModel
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.briraren.app.core.manager.AnalyticsEvent
import com.briraren.app.core.manager.AnalyticsLoggerAnnotation
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.model.server.User
import com.briraren.app.core.net.findApiException
import com.briraren.app.ui.activity.PivotActivity
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.forgotpassword.ForgotPasswordActivity
import com.virtuo.preparators.R
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.named

/**
 * Presenter of the login screen
 */
@AnalyticsLoggerAnnotation(tag = "login")
class LoginPresenter(
    dataProvider: LoginDef.IDataProvider,
    view: LoginDef.IView,
    override var coroutineScope: CoroutineScope,
    override val viewModel: ViewModel? = null
) :
    BasePresenter<LoginDef.IDataProvider, LoginDef.IView>(dataProvider, view),
    LoginDef.IPresenter {

    /**
     * Instance of [AnalyticsManager] taken from the environment scope
     */
    private val analyticsManager: AnalyticsManager by lazy {
        getKoin()
            .getOrCreateScope("environmentScope", named("Environment"))
            .get<AnalyticsManager>()
    }

    /**
     * Built on first access, which happens in init, so the host activity must already be set when
     * the presenter is constructed.
     */
    private val permissionRequest by lazy {
        val basePermissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // From API 31 on, Bluetooth scanning and connecting have their own runtime permissions;
        // older versions request the location pair instead.
        val otherPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
        val permissions = basePermissions + otherPermissions

        // The builder takes one permission plus a vararg of the rest, so the four-entry list is
        // split into its first element and the remaining three.
        activity!!.permissionsBuilder(permissions.first(), *permissions.drop(1).toTypedArray()).build()
    }

    init {
        permissionRequest.send()
    }

    override fun onLoginSucceeded(user: User) {
        setLoadingState(false)

        analyticsManager.identifyUser(user, "email")
        Intercom.client().logEvent("Logged in")
        // Opens the main screen and finishes the login activity, so Back does not return to it.
        PivotActivity.start(context)
        activity?.finish()
    }

    /**
     * Update view loading state
     */
    private fun setLoadingState(loading: Boolean) {
        view?.showLoading(loading)
    }


    override fun login(login: String, password: String) {
        setLoadingState(true)
        dataProvider.login(login, password)
    }

    override fun openCustomerApp() {
        // A launch intent exists only when the customer app is installed. Otherwise its store
        // listing is opened, first through the market: scheme and, if no activity handles that,
        // through the web URL.
        val preparatorsInstalled = activity?.packageManager?.getLaunchIntentForPackage("com.virtuo.customer")
        if (preparatorsInstalled != null) {
            activity?.startActivity(preparatorsInstalled)
        } else {
            try {
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.virtuo.customer")))
            } catch (e: ActivityNotFoundException) {
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.virtuo.customer")))
            }
        }
    }

    override fun onForgotPassword() {
        analyticsManager.logEvent(AnalyticsEvent.ForgetPassword)
        activity?.run {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
    }

    override fun onLoginFailed(throwable: Throwable) {
        setLoadingState(false)
        // Only an API exception flagged as business leads to the unknown-email state. The message
        // below is shown in every case, and always as retriable. It uses the server text when an
        // API exception is found and the generic unexpected-error string otherwise.
        val isBusiness = throwable.findApiException()?.isBusiness == true
        if (isBusiness){
            view?.showEmailNotKnown()
        }
        view?.showMessage(throwable.findApiException()?.message ?: context.getString(R.string.unexpected_error), true)
    }
}
