/*
 * Supplies connection-state relays through one shared factory instance; it needs no module because
 * DeviceModule.provideConnectionStateRelay is static.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleConnection;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.Objects;

import javax.inject.Provider;

public final class DeviceModule_ProvideConnectionStateRelayFactory implements Provider<BehaviorRelay<KaasBleConnection.BleConnectionState>> {
  @Override
  public BehaviorRelay<KaasBleConnection.BleConnectionState> get() {
    // This factory keeps no relay, so two calls return two independent relays, each seeded with
    // DISCONNECTED.
    return provideConnectionStateRelay();
  }

  public static DeviceModule_ProvideConnectionStateRelayFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BehaviorRelay<KaasBleConnection.BleConnectionState> provideConnectionStateRelay() {
    return Objects.requireNonNull(DeviceModule.provideConnectionStateRelay(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The holder is initialized only when create first reads INSTANCE, so the singleton is built
   * lazily, and JVM class initialization builds it exactly once.
   */
  public static final class InstanceHolder {
    private static final DeviceModule_ProvideConnectionStateRelayFactory INSTANCE = new DeviceModule_ProvideConnectionStateRelayFactory();

    private InstanceHolder() {}
  }
}
