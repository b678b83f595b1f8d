/*
 * Supplies the IdStore that SecurityModule.provideId builds from the module's Context; get does no
 * caching, so each call builds a new IdStore, and a null result throws.
 */
package com.solraria.kaas.core.security.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideIdStoreFactory implements Provider<Object> {
  private final SecurityModule module;

  private ProvideIdStoreFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Objects.requireNonNull(
        module.provideId(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideIdStoreFactory create(SecurityModule module) {
    return new ProvideIdStoreFactory(module);
  }
}
