/*
 * Provider for TransferService: every get takes a TransferServiceImpl from the wrapped provider
 * and passes it through ConnectionModule.provideTransferService, which returns it as the interface
 * type. The static provideTransferService performs that module call and throws
 * NullPointerException on a null result, and create simply builds a new factory.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideTransferServiceFactory implements Provider<TransferService> {
  private final ConnectionModule module;

  private final Provider<TransferServiceImpl> transferServiceProvider;

  public ConnectionModule_ProvideTransferServiceFactory(ConnectionModule module,
      Provider<TransferServiceImpl> transferServiceProvider) {
    this.module = module;
    this.transferServiceProvider = transferServiceProvider;
  }

  @Override
  public TransferService get() {
    // This class holds no instance, so reuse between calls depends on the wrapped provider.
    return provideTransferService(module, transferServiceProvider.get());
  }

  public static ConnectionModule_ProvideTransferServiceFactory create(ConnectionModule module,
      Provider<TransferServiceImpl> transferServiceProvider) {
    return new ConnectionModule_ProvideTransferServiceFactory(module, transferServiceProvider);
  }

  public static TransferService provideTransferService(ConnectionModule instance,
      TransferServiceImpl transferService) {
    TransferService service = instance.provideTransferService(transferService);
    Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
    return service;
  }
}
