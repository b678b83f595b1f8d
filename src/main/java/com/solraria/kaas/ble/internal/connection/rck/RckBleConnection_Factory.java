/*
 * Builds RckBleConnection objects for injection: get() pulls a connection from the stored provider
 * on every call, while create and newInstance give a factory or a connection directly.
 */
package com.solraria.kaas.ble.internal.connection.rck;

import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Provider;

public final class RckBleConnection_Factory implements Provider {
    private final Provider<RxBleConnection> rxBleConnectionProvider;

    public RckBleConnection_Factory(Provider<RxBleConnection> provider) {
        this.rxBleConnectionProvider = provider;
    }

    @Override
    public RckBleConnection get() {
        return new RckBleConnection((RxBleConnection) this.rxBleConnectionProvider.get());
    }

    public static RckBleConnection_Factory create(Provider<RxBleConnection> provider) {
        return new RckBleConnection_Factory(provider);
    }

    /**
     * Skips the provider and wraps the given connection at once.
     */
    public static RckBleConnection newInstance(RxBleConnection rxBleConnection) {
        return new RckBleConnection(rxBleConnection);
    }
}
