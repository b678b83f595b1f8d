package com.solraria.kaas.ble.internal.connection;

import javax.inject.Provider;

/**
 * Asks the module for the frame size of its box type on every call.
 */
public final class ConnectionModule_ProvideMaxMtuSizeFactory implements Provider<Integer> {
  private final ConnectionModule module;

  public ConnectionModule_ProvideMaxMtuSizeFactory(ConnectionModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    return provideMaxMtuSize(module);
  }

  public static ConnectionModule_ProvideMaxMtuSizeFactory create(ConnectionModule module) {
    return new ConnectionModule_ProvideMaxMtuSizeFactory(module);
  }

  public static int provideMaxMtuSize(ConnectionModule instance) {
    return instance.provideMaxMtuSize();
  }
}
