/*
 * Supplies the KeyManager by passing a DefaultKeyManager to SecurityModule.provideSharedDevice,
 * which returns that same instance, so the result is exactly what the impl provider gives.
 */
package com.solraria.kaas.core.security.internal.di.module;

import com.solraria.kaas.core.security.controller.DefaultKeyManager;
import com.solraria.kaas.core.security.controller.KeyManager;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideKeyManagerFactory implements Provider<Object> {
  private SecurityModule module;

  private Provider<DefaultKeyManager> implProvider;

  public ProvideKeyManagerFactory(SecurityModule module, Provider<DefaultKeyManager> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public final Object get() {
    return Objects.requireNonNull(
        module.provideSharedDevice(implProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Unlike the other factories, create returns the KeyManager itself from a ready instance rather
   * than a factory; the public constructor is the way to build this factory.
   */
  public static KeyManager create(SecurityModule module,
      DefaultKeyManager impl) {
    return Objects.requireNonNull(
        module.provideSharedDevice(impl),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
