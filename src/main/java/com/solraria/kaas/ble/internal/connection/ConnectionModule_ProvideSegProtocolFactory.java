/*
 * Provider for SegProtocol: each get pulls a SegProtocolImpl from the wrapped provider and routes
 * it through ConnectionModule.provideSegProtocol, which returns it under the interface type. The
 * static provideSegProtocol checks that result and throws NullPointerException when it is null,
 * and create just calls the constructor.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;

import java.util.Objects;

import javax.inject.Provider;

public final class ConnectionModule_ProvideSegProtocolFactory implements Provider<SegProtocol> {
  private final ConnectionModule module;

  private final Provider<SegProtocolImpl> segProtocolProvider;

  public ConnectionModule_ProvideSegProtocolFactory(ConnectionModule module,
      Provider<SegProtocolImpl> segProtocolProvider) {
    this.module = module;
    this.segProtocolProvider = segProtocolProvider;
  }

  @Override
  public SegProtocol get() {
    // No instance is kept here, so reuse across calls depends only on the wrapped provider.
    return provideSegProtocol(module, segProtocolProvider.get());
  }

  public static ConnectionModule_ProvideSegProtocolFactory create(ConnectionModule module,
      Provider<SegProtocolImpl> segProtocolProvider) {
    return new ConnectionModule_ProvideSegProtocolFactory(module, segProtocolProvider);
  }

  public static SegProtocol provideSegProtocol(ConnectionModule instance,
      SegProtocolImpl segProtocol) {
    SegProtocol protocol = instance.provideSegProtocol(segProtocol);
    Objects.requireNonNull(protocol, "Cannot return null from a non-@Nullable @Provides method");
    return protocol;
  }
}
