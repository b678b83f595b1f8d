/*
 * Runs the splash screen's startup sequence on the presenter's coroutine scope. It checks for a
 * connected user, restores legacy jobs, and decides from job status whether to call the server. It
 * then loads configuration, binds the OTA service, registers the device and refreshes the user
 * before reporting the outcome to the presenter. Collaborators come lazily from two named Koin
 * scopes, so none is looked up until fetchData or clearSession first touches it. Failures go
 * through handleLoadError, which always reports to the presenter.
 */
package com.briraren.app.ui.presentation.screens.splash

import com.briraren.app.VirtuoApplication
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.core.manager.registerDevice
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.legacy.LegacyJobsMigrationManager
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.net.request.InitService
import com.briraren.app.core.push.FCMTokenUpdater
import com.briraren.app.core.util.CrashlyticsUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.observeWithCoroutine
import com.briraren.presentation.provider.BaseDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.qualifier.named

class SplashDataProvider : BaseDataProvider<SplashDef.IPresenter>(), SplashDef.IDataProvider {

    /**
     * getOrCreateScope reuses an existing scope with the id "userScope", so this field, jobManager
     * and legacyJobsMigrationManager all resolve from one user scope instance.
     */
    private val userManager: Lazy<UserManager> = lazy {
        getKoin()
            .getOrCreateScope(
                "userScope",
                named("User")
            )
            .get()
    }

    /**
     * Resolved from the shared "environmentScope" scope, as are configurationLoader,
     * fcmTokenUpdater, deviceManager, carConnectorFactory and otaConnectionHandler.
     */
    private val restServiceProvider: Lazy<RestServiceProvider> = lazy {
        getKoin()
            .getOrCreateScope(
                "environmentScope",
                named("Environment")
            )
            .get()
    }

    private val jobManager: Lazy<JobManager> = lazy {
        getKoin()
            .getOrCreateScope("userScope", named("User"))
            .get<JobManager>()
    }

    private val legacyJobsMigrationManager: Lazy<LegacyJobsMigrationManager> =
        lazy {
            getKoin()
                .getOrCreateScope(
                    "userScope",
                    named("User")
                )
                .get<LegacyJobsMigrationManager>()
        }

    private val configurationLoader: Lazy<ConfigurationLoader> =
        lazy {
            getKoin()
                .getOrCreateScope(
                    "environmentScope",
                    named("Environment")
                )
                .get<ConfigurationLoader>()
        }

    private val fcmTokenUpdater: Lazy<FCMTokenUpdater> = lazy {
        getKoin()
            .getOrCreateScope(
                "environmentScope",
                named("Environment")
            )
            .get<FCMTokenUpdater>()
    }

    private val deviceManager: Lazy<DeviceManager> = lazy {
        getKoin()
            .getOrCreateScope(
                "environmentScope",
                named("Environment")
            )
            .get<DeviceManager>()
    }
    private val carConnectorFactory : Lazy<CarConnectorFactory> = lazy {
        getKoin()
            .getOrCreateScope(
                "environmentScope",
                named("Environment")
            )
            .get<CarConnectorFactory>()
    }
    private val otaConnectionHandler: Lazy<OtaConnectionHandler> = lazy {
        getKoin()
            .getOrCreateScope(
                "environmentScope",
                named("Environment")
            )
            .get<OtaConnectionHandler>()
    }

    override fun clearSession() {
        // Logout runs before the user scope is closed, because userManager is resolved from that
        // scope.
        userManager.value.logout(presenter.context)
        VirtuoApplication.fromPresenter(this).closeUserScope()
    }

    override fun fetchData() {

        presenter.coroutineScope.launch(Dispatchers.Main) {

            try {

                if (!userManager.value.isConnected()) {
                    // With no connected user, the presenter gets a null user and the delayed load
                    // starts; returning here also skips the FCM token update at the end.
                    presenter.onUserLoaded(null)
                    presenter.startDelayedLoad()
                    return@launch
                } else {

                    // Runs before removeCompleted and the STARTED check, so restored jobs are
                    // counted by both.
                    restoreLegacyJobs()

                    jobManager.value.removeCompleted()

                    // if an intervention is started, don't call the server
                    val interventionStarted =
                        jobManager.value.jobs.any { it.jobStatus == JobInterface.Status.STARTED }
                    if (interventionStarted) {
                        VLog.e("Intervention started, don't call server")
                    } else {
                        VLog.e("Intervention not started, call server")
                    }
                    // If a job is STARTED, cacheDisabled becomes true and the InitService call
                    // below is skipped; if none is, caching stays enabled for the init call.
                    userManager.value.userCached = interventionStarted
                    restServiceProvider.value.cacheInterceptor.cacheDisabled = interventionStarted
                    if (!interventionStarted) {
                        withContext(Dispatchers.IO) {
                            val init = restServiceProvider.value.getService(InitService::class.java)
                            init.get()
                        }
                    }
                    // Load configuration.
                    try {
                        // A configuration failure ends startup here. The exception is logged and
                        // passed to the presenter, and the FCM
                        // token update is skipped.
                        configurationLoader.value.loadConfiguration()
                    } catch (e : Exception) {
                        // Don't proceed with startup if configuration failed to load.
                        handleLoadError(e)
                        return@launch
                    }
                    // After configuration loads, the cache is disabled whatever value it was given
                    // earlier.
                    restServiceProvider.value.cacheInterceptor.cacheDisabled = true

                    otaConnectionHandler.value.bindService().observeWithCoroutine()

                    deviceManager.value.registerDevice(restServiceProvider.value, carConnectorFactory.value)
                    // Refresh user after configuration loading.
                    val user = userManager.value.refreshUser()
                    // The user is always refreshed, but updateUser runs only when no intervention
                    // is started. The presenter then receives userManager.value.user, not the
                    // local user.
                    if (!interventionStarted) userManager.value.updateUser(user)
                    VLog.e("onDataLoaded()")
                    presenter.onUserLoaded(userManager.value.user)
                    presenter.startDelayedLoad()
                }
            } catch (exception: Exception) {
                // Any other failure from the steps above lands here, including InitService, OTA
                // binding, device registration and user refresh. Unlike a configuration failure,
                // execution then continues to the FCM token update.
                handleLoadError(exception)
            }

            // Last but not least, update FCM
            fcmTokenUpdater.value.updateToken()
        }
    }

    private fun handleLoadError(exception: Exception) {
        val cause = exception.findApiException()
        // Only a found API exception that is not a network error reaches Crashlytics, wrapped with
        // a splash-specific message. For example, a network failure, or an exception with no API
        // cause, is only logged.
        var npeToRecord = cause?.takeIf { !it.isNetwork }
        npeToRecord?.let {
            val npe = Exception("Unable to go past the Splash screen", npeToRecord)
            CrashlyticsUtil.recordException(npe)
        }

        VLog.log("StackTrace ondataload", exception)
        VLog.e("onDataLoad failed")
        // The presenter always receives the original exception, not the extracted cause.
        presenter.onDataLoadFailed(exception)
    }

    /**
     * Restores legacy jobs; failures are handed to the migration manager.
     */
    private suspend fun restoreLegacyJobs() {
        try {
            legacyJobsMigrationManager.value.restoreLegacyJobs()
        } catch (e: Exception) {
            // Exceptions are consumed here and never reach fetchData's catch, so startup continues
            // after a failed migration.
            legacyJobsMigrationManager.value.handleMigrationError(e)
        }
    }
}
