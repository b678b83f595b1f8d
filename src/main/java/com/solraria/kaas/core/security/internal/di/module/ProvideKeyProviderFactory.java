/*
 * Supplies RxSecurityCore instances from SecurityModule.provideEcuCommandPrivate; get does no
 * caching, so each call builds a new core, and a null result throws NullPointerException.
 */
package com.solraria.kaas.core.security.internal.di.module;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideKeyProviderFactory implements Provider<Object> {
  private final SecurityModule module;

  private ProvideKeyProviderFactory(SecurityModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Objects.requireNonNull(
        module.provideEcuCommandPrivate(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideKeyProviderFactory create(SecurityModule module) {
    return new ProvideKeyProviderFactory(module);
  }
}
