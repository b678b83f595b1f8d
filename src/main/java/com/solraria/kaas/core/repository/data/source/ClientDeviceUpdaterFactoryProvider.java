/*
 * Dependency-injection provider that builds a ClientDeviceUpdaterFactory on demand. It pulls the
 * RestApi from the wrapped provider at the moment get() is called.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Provider;

public final class ClientDeviceUpdaterFactoryProvider implements Provider<ClientDeviceUpdaterFactory> {

  private final Provider<RestApi> restApiProvider;

  private ClientDeviceUpdaterFactoryProvider(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  public static ClientDeviceUpdaterFactoryProvider create(Provider<RestApi> restApiProvider) {
    return new ClientDeviceUpdaterFactoryProvider(restApiProvider);
  }

  @Override
  public final ClientDeviceUpdaterFactory get() {
    // No instance is kept here. Each get() asks restApiProvider again and constructs a new
    // factory.
    return new ClientDeviceUpdaterFactory(restApiProvider.get());
  }
}
