/*
 * Wraps a DeviceModule as a javax.inject Provider of the Bluetooth name. It reads the module's
 * field on every get and throws NullPointerException, with the message below, when the name is
 * null.
 */
package com.solraria.kaas.ble.internal;

import java.util.Objects;

import javax.inject.Provider;

public final class DeviceModule_ProvideBluetoothNameFactory implements Provider<String> {
  private final DeviceModule module;

  public DeviceModule_ProvideBluetoothNameFactory(DeviceModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideBluetoothName(module);
  }

  public static DeviceModule_ProvideBluetoothNameFactory create(DeviceModule module) {
    return new DeviceModule_ProvideBluetoothNameFactory(module);
  }

  /**
   * Static, so the checked value can be obtained without building a factory instance.
   */
  public static String provideBluetoothName(DeviceModule instance) {
    return Objects.requireNonNull(instance.provideBluetoothName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
