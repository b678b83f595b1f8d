/*
 * Provider that builds a new MouseBleConnection on every get call, taking a fresh RxBleConnection
 * from the injected provider each time; the static newInstance builds one from a connection the
 * caller already holds.
 */
package com.solraria.kaas.ble.internal.connection.mouse;

import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Provider;

public final class MouseBleConnection_Factory implements Provider {
  private final Provider<RxBleConnection> rxBleConnectionProvider;

  public MouseBleConnection_Factory(Provider<RxBleConnection> rxBleConnectionProvider) {
    this.rxBleConnectionProvider = rxBleConnectionProvider;
  }

  public static MouseBleConnection_Factory create(
      Provider<RxBleConnection> rxBleConnectionProvider) {
    return new MouseBleConnection_Factory(rxBleConnectionProvider);
  }

  public static MouseBleConnection newInstance(RxBleConnection rxBleConnection) {
    return new MouseBleConnection(rxBleConnection);
  }

  @Override
  public MouseBleConnection get() {
    return newInstance(rxBleConnectionProvider.get());
  }
}
