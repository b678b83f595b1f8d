/*
 * Builds RckTwoBleConnection objects for injection from three providers, one each for the BLE
 * connection, the auth service and the transfer service.
 */
package com.solraria.kaas.ble.internal.connection.rcktwo;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Provider;

public final class RckTwoBleConnection_Factory implements Provider {
    private final Provider<AuthService> authServiceProvider;
    private final Provider<RxBleConnection> rxBleConnectionProvider;
    private final Provider<TransferService> transferServiceProvider;

    /**
     * The constructor takes the connection provider first, then auth, then transfer; create and
     * newInstance keep the same order.
     */
    public RckTwoBleConnection_Factory(Provider<RxBleConnection> rxBleConnectionProvider, Provider<AuthService> authServiceProvider, Provider<TransferService> transferServiceProvider) {
        this.rxBleConnectionProvider = rxBleConnectionProvider;
        this.authServiceProvider = authServiceProvider;
        this.transferServiceProvider = transferServiceProvider;
    }

    @Override
    public RckTwoBleConnection get() {
        // Every call asks each provider again and builds a new connection object, which in turn
        // opens its own notification subscription in its constructor.
        return new RckTwoBleConnection((RxBleConnection) this.rxBleConnectionProvider.get(), (AuthService) this.authServiceProvider.get(), (TransferService) this.transferServiceProvider.get());
    }

    public static RckTwoBleConnection_Factory create(Provider<RxBleConnection> rxBleConnectionProvider, Provider<AuthService> authServiceProvider, Provider<TransferService> transferServiceProvider) {
        return new RckTwoBleConnection_Factory(rxBleConnectionProvider, authServiceProvider, transferServiceProvider);
    }

    /**
     * Skips the providers and builds a connection from the given objects at once.
     */
    public static RckTwoBleConnection newInstance(RxBleConnection rxBleConnection, AuthService authService, TransferService transferService) {
        return new RckTwoBleConnection(rxBleConnection, authService, transferService);
    }
}
