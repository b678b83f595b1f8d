/*
 * Registers per-environment services with Koin under one named scope, so their instances live
 * exactly as long as a scope a caller opens and closes. Each definition builds its class with
 * constructor arguments resolved by type through get(). This happens lazily at first request, so
 * the listing order does not fix creation order. Closing the scope and opening a new one gives
 * fresh instances.
 */
package com.briraren.app.core.injection.module

import com.briraren.app.core.manager.AnalyticsManager
import com.briraren.app.core.manager.AnalyticsScreenNameSender
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.Damages
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.DispatchPerFlavor
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.manager.Locations
import com.briraren.app.core.manager.Vehicles
import com.briraren.app.core.manager.car.CarConnectorFactory
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import com.briraren.app.core.manager.car.mock.MockConnectionHandler
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.push.FCMTokenUpdater
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.ui.util.PicassoLoader
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module holding the beans scoped to the "Environment" scope.
 */
val environmentModule = module {
    // Code that opens this scope must pass the same "Environment" qualifier, or none of these
    // definitions can be resolved.
    scope(named("Environment")) {
        // A scoped definition yields one instance per scope instance, and every later get() for
        // that type within the scope reuses it.
        scoped { PicassoLoader(get()) }
        scoped { EnvironmentPreference(get(), get()) }
        // If two of these six parameters share a type, both receive the same scoped instance.
        scoped { RestServiceProvider(get(), get(), get(), get(), get(), get()) }
        scoped { Locations(get(), get()) }
        scoped { DeviceManager(get()) }
        scoped { Vehicles(get(), get()) }
        scoped { DispatchPerFlavor(get(), get(), get()) }
        scoped { Damages(get(), get()) }
        scoped { AnalyticsManager(get(), get()) }
        scoped { FeatureManager(get()) }
        scoped { AnalyticsScreenNameSender(get()) }
        scoped { FCMTokenUpdater(get(), get()) }

        // Car protocols handler
        scoped { OtaConnectionHandler(get()) }
        // Built with no arguments, so it needs no other definition to exist.
        scoped { MockConnectionHandler() }
        scoped { AccmConnectionHandler(get()) }

        // A missing definition for any parameter type only fails when this loader is first
        // requested, not when the module loads.
        scoped { ConfigurationLoader(get(), get(), get(), get(), get(), get()) }

        // Car connector factory
        scoped {
            // Its arguments are matched by type at first request, so each parameter type
            // needs a definition visible from this scope.
            CarConnectorFactory(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }
    }
}
