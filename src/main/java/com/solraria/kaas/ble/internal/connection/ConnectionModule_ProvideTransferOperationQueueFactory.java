/*
 * Provider for TransferOperationQueue: on each get it asks the wrapped provider for a
 * TransferOperationQueueImpl and passes it to ConnectionModule.provideTransferOperationQueue,
 * which returns it as the interface. The static method is usable without a factory instance, given
 * a module and an implementation, and create is only a constructor shortcut.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideTransferOperationQueueFactory implements Provider<TransferOperationQueue> {
  private final ConnectionModule module;

  private final Provider<TransferOperationQueueImpl> transferOperationQueueProvider;

  public ConnectionModule_ProvideTransferOperationQueueFactory(ConnectionModule module,
      Provider<TransferOperationQueueImpl> transferOperationQueueProvider) {
    this.module = module;
    this.transferOperationQueueProvider = transferOperationQueueProvider;
  }

  @Override
  public TransferOperationQueue get() {
    // Each call can yield a different queue unless the wrapped provider returns a cached one, so
    // callers that must share a queue depend on how that provider is scoped.
    return provideTransferOperationQueue(module, transferOperationQueueProvider.get());
  }

  public static ConnectionModule_ProvideTransferOperationQueueFactory create(
      ConnectionModule module,
      Provider<TransferOperationQueueImpl> transferOperationQueueProvider) {
    return new ConnectionModule_ProvideTransferOperationQueueFactory(module, transferOperationQueueProvider);
  }

  public static TransferOperationQueue provideTransferOperationQueue(ConnectionModule instance,
      TransferOperationQueueImpl transferOperationQueue) {
    TransferOperationQueue queue = instance.provideTransferOperationQueue(transferOperationQueue);
    // Rejects a null from the module with NullPointerException.
    Objects.requireNonNull(queue, "Cannot return null from a non-@Nullable @Provides method");
    return queue;
  }
}
