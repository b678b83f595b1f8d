/*
 * Supplies DesfireAuthenticator objects: get fetches an RxSecurityCore from the provider and hands
 * it to SecurityModule.provideSharedDeviceCommand, which wraps it in a new
 * DesfireAuthenticatorImpl.
 */
package com.solraria.kaas.core.security.internal.di.module;

import com.solraria.kaas.core.security.core.RxSecurityCore;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideSignerFactory implements Provider<Object> {
  private final SecurityModule module;

  private final Provider<RxSecurityCore> ecuCommandProvider;

  private ProvideSignerFactory(
      SecurityModule module,
      Provider<RxSecurityCore> ecuCommandProvider) {
    this.module = module;
    this.ecuCommandProvider = ecuCommandProvider;
  }

  @Override
  public final Object get() {
    // The provider is asked on every call, so whether cores are shared with other objects depends
    // on how that provider scopes them.
    return Objects.requireNonNull(
        module.provideSharedDeviceCommand(ecuCommandProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideSignerFactory create(
      SecurityModule module,
      Provider<RxSecurityCore> ecuCommandProvider) {
    return new ProvideSignerFactory(module, ecuCommandProvider);
  }
}
