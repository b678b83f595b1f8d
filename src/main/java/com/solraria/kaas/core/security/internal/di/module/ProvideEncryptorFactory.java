/*
 * Supplies SecureSession objects: each get fetches an RxSecurityCore from the given provider and
 * passes it to SecurityModule.provideEncodedCommand, which builds a new SecureSessionController.
 */
package com.solraria.kaas.core.security.internal.di.module;

import com.solraria.kaas.core.security.core.RxSecurityCore;

import java.util.Objects;

import javax.inject.Provider;

public final class ProvideEncryptorFactory implements Provider<Object> {
  private final SecurityModule module;

  private final Provider<RxSecurityCore> ecuCommandProvider;

  private ProvideEncryptorFactory(
      SecurityModule module,
      Provider<RxSecurityCore> ecuCommandProvider) {
    this.module = module;
    this.ecuCommandProvider = ecuCommandProvider;
  }

  @Override
  public final Object get() {
    // No caching happens here, so each get yields a new controller; a null result throws
    // NullPointerException with this message.
    return Objects.requireNonNull(
        module.provideEncodedCommand(ecuCommandProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideEncryptorFactory create(
      SecurityModule module,
      Provider<RxSecurityCore> ecuCommandProvider) {
    return new ProvideEncryptorFactory(module, ecuCommandProvider);
  }
}
