/*
 * Singleton holding the injected RestApi. Each createUpdater call returns a new
 * RestClientDeviceDataSource, and every one of them shares that single RestApi.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ClientDeviceUpdaterFactory {
  private final RestApi restApi;

  @Inject
  public ClientDeviceUpdaterFactory(RestApi restApi) {
    this.restApi = restApi;
  }

  public final ClientDeviceUpdater createUpdater() {
    return new com.solraria.kaas.core.security.core.RestClientDeviceDataSource(restApi);
  }
}
