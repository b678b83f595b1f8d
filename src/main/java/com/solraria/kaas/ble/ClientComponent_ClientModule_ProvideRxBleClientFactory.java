/*
 * Provides an RxBleClient by calling an instance method on the ClientModule given at construction,
 * and fails fast if that returns null.
 */
package com.solraria.kaas.ble;

import com.polidea.rxandroidble2.RxBleClient;

import java.util.Objects;

import javax.inject.Provider;

public final class ClientComponent_ClientModule_ProvideRxBleClientFactory implements Provider {

    /**
     * Kept for the factory's whole lifetime; get asks this same module on every call, so any reuse
     * of the client is up to the module.
     */
    private final ClientComponent.ClientModule module;

    public ClientComponent_ClientModule_ProvideRxBleClientFactory(ClientComponent.ClientModule clientModule) {
        this.module = clientModule;
    }

    public static ClientComponent_ClientModule_ProvideRxBleClientFactory create(ClientComponent.ClientModule clientModule) {
        return new ClientComponent_ClientModule_ProvideRxBleClientFactory(clientModule);
    }

    /**
     * Can be called without a factory instance; get routes through here with the stored module.
     */
    public static RxBleClient provideRxBleClient(ClientComponent.ClientModule clientModule) {
        RxBleClient rxBleClient = clientModule.provideRxBleClient();
        Objects.requireNonNull(rxBleClient, "Cannot return null from a non-@Nullable @Provides method");
        return rxBleClient;
    }

    @Override // Provider
    public RxBleClient get() {
        return provideRxBleClient(this.module);
    }
}
