/*
 * Dagger factory for the transfer service. It keeps providers for the segmentation protocol, the
 * operation queue and the operation factory, and get() resolves all three in that order and passes
 * them to the TransferServiceImpl constructor. create wraps the providers in a factory, and
 * newInstance skips them and constructs from ready values.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;

import javax.inject.Provider;

/**
 * Builds a new TransferServiceImpl on every get(); reuse per connection is left to the component.
 */
public final class TransferServiceImpl_Factory implements Provider<TransferServiceImpl> {
  private final Provider<SegProtocol> segProtocolProvider;

  private final Provider<TransferOperationQueue> transferOperationQueueProvider;

  private final Provider<OperationsProvider> operationsProvider;

  public TransferServiceImpl_Factory(Provider<SegProtocol> segProtocolProvider,
      Provider<TransferOperationQueue> transferOperationQueueProvider,
      Provider<OperationsProvider> operationsProvider) {
    this.segProtocolProvider = segProtocolProvider;
    this.transferOperationQueueProvider = transferOperationQueueProvider;
    this.operationsProvider = operationsProvider;
  }

  @Override
  public TransferServiceImpl get() {
    // Every provider is asked again on each call, so two services share a queue or protocol only
    // if those providers return shared instances; the queue is what runs this connection's
    // transfers one at a time.
    return newInstance(segProtocolProvider.get(), transferOperationQueueProvider.get(), operationsProvider.get());
  }

  public static TransferServiceImpl_Factory create(Provider<SegProtocol> segProtocolProvider,
      Provider<TransferOperationQueue> transferOperationQueueProvider,
      Provider<OperationsProvider> operationsProvider) {
    return new TransferServiceImpl_Factory(segProtocolProvider, transferOperationQueueProvider, operationsProvider);
  }

  public static TransferServiceImpl newInstance(SegProtocol segProtocol,
      TransferOperationQueue transferOperationQueue, OperationsProvider operationsProvider) {
    return new TransferServiceImpl(segProtocol, transferOperationQueue, operationsProvider);
  }
}
