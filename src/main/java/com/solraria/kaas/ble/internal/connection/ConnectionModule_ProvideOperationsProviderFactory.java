/*
 * Provider for OperationsProvider: on every get it takes an OperationsProviderImpl from the
 * wrapped provider and hands it to ConnectionModule.provideOperationsProvider, which returns it
 * under the interface type. The static method can also be called directly with a module and an
 * implementation, and create only wraps the constructor.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProviderImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideOperationsProviderFactory implements Provider<OperationsProvider> {
  private final ConnectionModule module;

  private final Provider<OperationsProviderImpl> operationsProvider;

  public ConnectionModule_ProvideOperationsProviderFactory(ConnectionModule module,
      Provider<OperationsProviderImpl> operationsProvider) {
    this.module = module;
    this.operationsProvider = operationsProvider;
  }

  @Override
  public OperationsProvider get() {
    // Whether the same implementation is reused depends on the wrapped provider; this class keeps
    // no instance.
    return provideOperationsProvider(module, operationsProvider.get());
  }

  public static ConnectionModule_ProvideOperationsProviderFactory create(ConnectionModule module,
      Provider<OperationsProviderImpl> operationsProvider) {
    return new ConnectionModule_ProvideOperationsProviderFactory(module, operationsProvider);
  }

  public static OperationsProvider provideOperationsProvider(ConnectionModule instance,
      OperationsProviderImpl operationsProvider) {
    OperationsProvider provider = instance.provideOperationsProvider(operationsProvider);
    // A null from the module becomes a NullPointerException here instead of reaching an injection
    // target.
    Objects.requireNonNull(provider, "Cannot return null from a non-@Nullable @Provides method");
    return provider;
  }
}
