/*
 * Provider over DeviceModule for the connection timeout. Each get calls the module again, which
 * builds a new 20-second Timeout, and a null result raises NullPointerException.
 */
package com.solraria.kaas.ble.internal;

import com.polidea.rxandroidble2.Timeout;

import java.util.Objects;

import javax.inject.Provider;

public final class DeviceModule_ProvideConnectionTimeoutFactory implements Provider<Timeout> {
  private final DeviceModule module;

  public DeviceModule_ProvideConnectionTimeoutFactory(DeviceModule module) {
    this.module = module;
  }

  @Override
  public Timeout get() {
    return provideConnectionTimeout(module);
  }

  public static DeviceModule_ProvideConnectionTimeoutFactory create(DeviceModule module) {
    return new DeviceModule_ProvideConnectionTimeoutFactory(module);
  }

  /**
   * Static so a caller holding a module can get the checked Timeout without creating a factory.
   */
  public static Timeout provideConnectionTimeout(DeviceModule instance) {
    return Objects.requireNonNull(instance.provideConnectionTimeout(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
