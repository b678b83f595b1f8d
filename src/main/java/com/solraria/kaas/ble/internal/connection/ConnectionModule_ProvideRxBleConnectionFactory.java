/*
 * Provider that returns the RxBleConnection stored in the given ConnectionModule and needs no
 * other dependency; a null stored connection makes get throw NullPointerException instead of
 * returning null.
 */
package com.solraria.kaas.ble.internal.connection;

import com.polidea.rxandroidble2.RxBleConnection;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideRxBleConnectionFactory implements Provider<RxBleConnection> {
  private final ConnectionModule module;

  public ConnectionModule_ProvideRxBleConnectionFactory(ConnectionModule module) {
    this.module = module;
  }

  @Override
  public RxBleConnection get() {
    return provideRxBleConnection(module);
  }

  /**
   * Builds a new factory on each call; nothing is cached here.
   */
  public static ConnectionModule_ProvideRxBleConnectionFactory create(ConnectionModule module) {
    return new ConnectionModule_ProvideRxBleConnectionFactory(module);
  }

  public static RxBleConnection provideRxBleConnection(ConnectionModule instance) {
    RxBleConnection connection = instance.provideRxBleConnection();
    Objects.requireNonNull(connection, "Cannot return null from a non-@Nullable @Provides method");
    return connection;
  }
}
