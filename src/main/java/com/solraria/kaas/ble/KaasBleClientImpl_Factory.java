/*
 * Builds KaasBleClientImpl from two held Providers. Each get() call fetches both dependencies then
 * and returns a new instance through newInstance. create wraps the given Providers in a factory,
 * and newInstance builds directly from ready instances.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.KaasDeviceProvider;
import com.polidea.rxandroidble2.RxBleClient;

import javax.inject.Provider;

public final class KaasBleClientImpl_Factory implements Provider {
    private final Provider<KaasDeviceProvider> kaasDeviceProvider;
    private final Provider<RxBleClient> rxBleClientProvider;

    @Override
    public KaasBleClientImpl get() {
        // Nothing is cached, so each call yields a distinct client.
        return newInstance(this.kaasDeviceProvider.get(), this.rxBleClientProvider.get());
    }

    public KaasBleClientImpl_Factory(Provider<KaasDeviceProvider> kaasDeviceProvider, Provider<RxBleClient> rxBleClientProvider) {
        this.kaasDeviceProvider = kaasDeviceProvider;
        this.rxBleClientProvider = rxBleClientProvider;
    }

    public static KaasBleClientImpl_Factory create(Provider<KaasDeviceProvider> kaasDeviceProvider, Provider<RxBleClient> rxBleClientProvider) {
        return new KaasBleClientImpl_Factory(kaasDeviceProvider, rxBleClientProvider);
    }

    public static KaasBleClientImpl newInstance(KaasDeviceProvider kaasDeviceProvider, RxBleClient rxBleClient) {
        return new KaasBleClientImpl(kaasDeviceProvider, rxBleClient);
    }
}
