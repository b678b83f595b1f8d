package com.briraren.app.core

import android.app.Application
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.briraren.app.core.injection.module.appModule
import com.briraren.app.core.injection.module.environmentModule
import com.briraren.app.core.injection.module.flavourAppModule
import com.briraren.app.core.injection.module.userModule
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.model.AuthRequest
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.runBlocking
import com.briraren.app.core.util.EnvironmentPreference
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import stubs.backend.BackendServer
import stubs.kaas.KaasServer
import stubs.keystore.AndroidKeyStoreProvider
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import com.solraria.kaas.library.KAAS

/**
 * Starts the backend stand-ins (the app's, and the KaaS backend its ACCM registration opens
 * sessions with) and Koin with the app's modules for the core tests.
 */
class CoreTestEnvironment {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = BackendServer().start()
    val kaas = KaasServer()
    lateinit var koin: Koin

    val env: Scope get() = koin.getOrCreateScope("environmentScope", named("Environment"))
    val user: Scope get() = koin.getOrCreateScope("userScope", named("User"))

    fun start(): CoreTestEnvironment {
        // The app's own Koin (started by VirtuoApplication) gives way to the test's modules.
        stopKoin()
        // A new process: the keys SDK of ACCM is not initialised yet; its keystore is the stand-in.
        AndroidKeyStoreProvider.install()
        KAAS.shared.clear()
        AccmConnectionHandler.initialized = false
        kaas.addCredentials("api-key", "secret")
        server.kaas = BackendServer.KaasAccount(kaas.url(), "api-key", "secret", kaas.publicKey)
        // Firebase finds its parts through the component service that manifest merging declares.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            name = "com.google.firebase.components.ComponentDiscoveryService"
            packageName = app.packageName
            metaData = Bundle().apply { FIREBASE_REGISTRARS.forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") } }
        })
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setProjectId("local-test").setApiKey("A" + "0".repeat(38)).build())
        }
        // A device online through the active network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The app reads it from the manifest's com.facebook.sdk.ApplicationId meta-data.
        FacebookSdk.setApplicationId("1234567890")
        koin = startKoin {
            androidContext(app)
            modules(appModule, flavourAppModule, environmentModule, userModule)
        }.koin
        // The app's environment setting, pointed at the stand-in before the network is built.
        env.get<EnvironmentPreference>().baseUrl = server.apiUrl
        return this
    }

    /** Logs in as the login screen does: auth, then the user is kept by the UserManager. */
    fun logIn(login: String, password: String): UserManager = runBlocking {
        val userManager = user.get<UserManager>()
        val request = AuthRequest.Builder(koin.get<VPreference>()).setLogin(login).setPassword(password).build()
        userManager.updateUser(env.get<RestServiceProvider>().getService(PreparatorService::class.java).auth(request))
        userManager
    }

    /** Closes Koin as the process would end, keeping the stored preferences. */
    fun restart() {
        stopKoin()
        start()
    }

    private companion object {
        val FIREBASE_REGISTRARS = listOf(
            "com.google.firebase.FirebaseCommonKtxRegistrar",
            "com.google.firebase.abt.component.AbtRegistrar",
            "com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar",
            "com.google.firebase.crashlytics.CrashlyticsRegistrar",
            "com.google.firebase.datatransport.TransportRegistrar",
            "com.google.firebase.installations.FirebaseInstallationsRegistrar",
            "com.google.firebase.perf.FirebasePerfRegistrar",
            "com.google.firebase.remoteconfig.RemoteConfigRegistrar",
            "com.google.firebase.sessions.FirebaseSessionsRegistrar"
        )
    }

    fun stop() {
        stopKoin()
        server.stop()
        kaas.stop()
        KAAS.shared.clear()
    }
}
