/*
 * Turns a login and password into a signed-in session by building an auth request, sending it from
 * a coroutine in the presenter's scope, and then running a fixed chain of post-login setup steps
 * before handing the stored user to the presenter. Every collaborator is resolved lazily from
 * Koin, most from the scope with id environmentScope, so none is looked up until login first uses
 * it. Any failure along the chain ends in onLoginFailed.
 */
package com.briraren.app.ui.presentation.screens.login

import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.manager.registerDevice
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.core.model.AuthRequest
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.push.FCMTokenUpdater
import com.briraren.app.core.util.observeWithCoroutine
import com.briraren.app.core.util.VPreference
import com.briraren.presentation.provider.BaseDataProvider

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.get
import org.koin.core.qualifier.named

class LoginDataProvider : BaseDataProvider<LoginDef.IPresenter>(), LoginDef.IDataProvider {


    // environment scope
    private val restServiceProvider: RestServiceProvider by lazy {
        // getOrCreateScope reuses an existing scope with this id, so the other environmentScope
        // lookups below share the same scope.
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
    }

    // Manager
    private val userManager: UserManager by lazy {
        // User state comes from a separate scope with id userScope.
        getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>()
    }
    private val preferences: VPreference by
    lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        get<VPreference>()
    }

    private val configurationLoader: ConfigurationLoader by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<ConfigurationLoader>()
    }
    private val fcmTokenUpdater: FCMTokenUpdater by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<FCMTokenUpdater>()
    }
    private val deviceManager: DeviceManager by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<DeviceManager>()
    }
    private val carConnectorFactory: CarConnectorFactory by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<CarConnectorFactory>()
    }
    private val otaConnectionHandler: OtaConnectionHandler by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<OtaConnectionHandler>()
    }

    override fun login(login: String, password: String) {
        val authRequest: AuthRequest = AuthRequest.Builder(preferences)
            .setLogin(login)
            .setPassword(password)
            .build()

        // Runs on the main dispatcher and is cancelled along with the presenter's scope. The steps
        // run in order, and one that throws skips all later steps.
        presenter.coroutineScope.launch (Dispatchers.Main){
            try {
                val userResult = restServiceProvider.getService(PreparatorService::class.java).auth(
                    authRequest
                )

                // The auth result is stored and refreshed first, so the later setup steps run with
                // the user already set.
                userManager.updateUser(userResult)
                userManager.refreshUser()
                configurationLoader.loadConfiguration()
                otaConnectionHandler.bindService().observeWithCoroutine()
                deviceManager.registerDevice(restServiceProvider, carConnectorFactory)
                fcmTokenUpdater.updateToken()

                // If no user is stored, the !! throws a NullPointerException, which the generic
                // catch below turns into onLoginFailed.
                presenter.onLoginSucceeded(userManager.user!!)
            }
            catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of being
                // reported as a failed login.
                throw e
            }
            catch (exception : Exception){
                presenter
                    .onLoginFailed(exception)
            }

        }

    }
}
