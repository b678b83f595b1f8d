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
import com.briraren.app.core.injection.module.flavourAppModule
import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.AsyncProgrammer
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.Damages
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.DispatchPerFlavor
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.manager.Password499
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.manager.car.mock.MockConnectionHandler
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.core.model.AuthRequest
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.runBlocking
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.ui.util.PicassoLoader
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import stubs.backend.BackendServer
import java.lang.ref.WeakReference

/**
 * Starts the backend stand-in and Koin with the app's modules for the core tests. The environment
 * module (it also builds the analytics screen-name sender) and the user module (the legacy
 * migration) are not in the build yet, so their definitions are repeated here as they are written
 * there.
 */
class CoreTestEnvironment {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = BackendServer().start()
    lateinit var koin: Koin

    val env: Scope get() = koin.getOrCreateScope("environmentScope", named("Environment"))
    val user: Scope get() = koin.getOrCreateScope("userScope", named("User"))

    fun start(): CoreTestEnvironment {
        // The app's own Koin (started by VirtuoApplication) gives way to the test's modules.
        stopKoin()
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
            modules(appModule, flavourAppModule, environment, users)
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
    }

    private val environment = module {
        scope(named("Environment")) {
            scoped { PicassoLoader(get()) }
            scoped { EnvironmentPreference(get(), get()) }
            scoped { RestServiceProvider(get(), get(), get(), get(), get(), get()) }
            scoped { Locations(get(), get()) }
            scoped { DeviceManager(get()) }
            scoped { Vehicles(get(), get()) }
            scoped { DispatchPerFlavor(get(), get(), get()) }
            scoped { Damages(get(), get()) }
            scoped { AnalyticsManager(get(), get()) }
            scoped { FeatureManager(get()) }
            scoped { ConfigurationLoader(get(), get(), get(), get(), get(), get()) }
            scoped { OtaConnectionHandler(get()) }
            scoped { MockConnectionHandler() }
            scoped { CarConnectorFactory(get(), get(), get(), get(), get(), get(), get(), get()) }
        }
    }

    private val users = module {
        scope(named("User")) {
            scoped { JobManager(get(), get()) }
            scoped { Password499(get()) }
            scoped { AsyncInspectionSender(get(), getKoin().getOrCreateScope("environmentScope", named("Environment")).get(), get(), get(), get()) }
            scoped {
                val provider = getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
                val manager = UserManager(get(), get(), provider, get(), get())
                provider.apiInterceptor.userManagerRef = WeakReference(manager)
                provider.errorInterceptor.userManagerRef = WeakReference(manager)
                manager
            }
            scoped {
                val loader = getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
                val provider = getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
                val manager = AsyncImageManager(get(), get(), provider, loader, get())
                loader.imageManager = manager
                manager
            }
            scoped {
                val manager = get<AsyncImageManager>()
                val sender = get<AsyncInspectionSender>()
                val programmer = AsyncProgrammer(get(), get(), get(), get(), manager)
                manager.programmer = programmer
                sender.programmer = programmer
                programmer
            }
        }
    }
}
