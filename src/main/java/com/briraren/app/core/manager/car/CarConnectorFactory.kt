/*
 * Chooses which CarConnector implementation to build. create first checks the MockCar feature
 * flag, which overrides the requested provider, and otherwise hands off to createConnector.
 * createConnector maps the KeyProvider to a mock, OTA or ACCM connector, with OTA as the fallback
 * for any other provider value. Each connector gets the key string and its own connection handler
 * plus the shared context, preferences, device and REST dependencies; only the OTA connector also
 * takes the configuration loader and the autoConnect flag.
 */
package com.briraren.app.core.manager.car

import android.content.Context
import com.briraren.app.core.manager.ConfigurationLoader
import com.briraren.app.core.manager.DeviceManager
import com.briraren.app.core.manager.FeatureManager
import com.briraren.app.core.manager.car.accm.AccmCarConnector
import com.briraren.app.core.manager.car.accm.AccmConnectionHandler
import com.briraren.app.core.manager.car.mock.MockCarConnector
import com.briraren.app.core.manager.car.mock.MockConnectionHandler
import com.briraren.app.core.manager.car.ota.OtaCarConnector
import com.briraren.app.core.manager.car.ota.OtaConnectionHandler
import com.briraren.app.core.model.Feature
import com.briraren.app.core.model.KeyProvider
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.util.VPreference

/**
 * This factory is used to create a [CarConnector] instance given a specific type [KeyProvider]
 * @see [CarConnector]
 */
class CarConnectorFactory(
    private val context: Context,
    private val featureManager: FeatureManager,
    private val deviceManager: DeviceManager,
    private val preference: VPreference,
    private val configurationLoader: ConfigurationLoader,
    private val restServiceProvider: RestServiceProvider,
    private val otaConnectionHandler: OtaConnectionHandler,
    private val accmConnectionHandler: AccmConnectionHandler,
    private val mockConnectionHandler: MockConnectionHandler
) {

    fun create(keyProvider: KeyProvider, key: String, autoConnect: Boolean = false): CarConnector{
        // With the flag on, keyProvider and autoConnect are ignored, so an accm provider still
        // yields a MockCarConnector.
        return if(featureManager.isFeatureEnabled(Feature.MockCar)){
            MockCarConnector(context, key, mockConnectionHandler, preference, deviceManager, restServiceProvider)
        } else {
            createConnector(keyProvider, key, autoConnect)
        }
    }

    /**
     * Public, so calling it directly bypasses the MockCar flag check done in create.
     */
    fun createConnector(keyProvider: KeyProvider, key: String, autoConnect: Boolean = false): CarConnector {
        return when(keyProvider){
            // The fake provider builds the same mock connector that the MockCar flag forces in
            // create.
            KeyProvider.fake -> MockCarConnector(context, key, mockConnectionHandler, preference, deviceManager, restServiceProvider)
            // autoConnect reaches only OTA connectors, here and in the fallback branch; it
            // defaults to false.
            KeyProvider.ota -> OtaCarConnector(
                context,
                key,
                otaConnectionHandler,
                configurationLoader,
                preference,
                deviceManager,
                restServiceProvider,
                autoConnect
            )
            // No configurationLoader or autoConnect here, so an autoConnect of true has no effect
            // for accm keys.
            KeyProvider.accm -> AccmCarConnector(
                context,
                key,
                accmConnectionHandler,
                preference,
                deviceManager,
                restServiceProvider
            )
            else -> OtaCarConnector(
                context,
                key,
                otaConnectionHandler,
                configurationLoader,
                preference,
                deviceManager,
                restServiceProvider,
                autoConnect
            )
        }
    }
}
