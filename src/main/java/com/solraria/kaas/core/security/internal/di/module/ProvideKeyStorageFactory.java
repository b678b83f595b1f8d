/*
 * Supplies KeyStorage from SecurityModule.provideEcuMessage, which tries EncryptedKeyStorage first
 * and falls back to a class resolved at runtime; exceptions from either path propagate out of get.
 */
package com.solraria.kaas.core.security.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideKeyStorageFactory implements Provider<Object> {
  private final SecurityModule module;

  private ProvideKeyStorageFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Objects.requireNonNull(
        module.provideEcuMessage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideKeyStorageFactory create(SecurityModule module) {
    return new ProvideKeyStorageFactory(module);
  }
}
