/*
 * Provider for the device's MAC address, read from DeviceModule.macAddress on every get; a null
 * address fails immediately with NullPointerException instead of being returned.
 */
package com.solraria.kaas.ble.internal;

import java.util.Objects;

import javax.inject.Provider;

public final class DeviceModule_ProvideMacAddressFactory implements Provider<String> {
  private final DeviceModule module;

  public DeviceModule_ProvideMacAddressFactory(DeviceModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideMacAddress(module);
  }

  public static DeviceModule_ProvideMacAddressFactory create(DeviceModule module) {
    return new DeviceModule_ProvideMacAddressFactory(module);
  }

  public static String provideMacAddress(DeviceModule instance) {
    return Objects.requireNonNull(instance.provideMacAddress(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
