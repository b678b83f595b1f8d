/*
 * Supplies the KeystoreManager from SecurityModule.provideSerialNumber, an AndroidKeystoreManager
 * built with the module's number; no caching happens here, so each get creates a new manager.
 */
package com.solraria.kaas.core.security.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideSessionManagerFactory implements Provider<Object> {
  private final SecurityModule module;

  private ProvideSessionManagerFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Objects.requireNonNull(
        module.provideSerialNumber(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideSessionManagerFactory create(SecurityModule module) {
    return new ProvideSessionManagerFactory(module);
  }
}
