/*
 * Injection provider that creates an RtcSyncServiceFactory, fetching the RestApi from its own
 * provider each time get() is called.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Provider;

public final class RtcSyncServiceFactoryProvider implements Provider<RtcSyncServiceFactory> {

  private final Provider<RestApi> restApiProvider;

  private RtcSyncServiceFactoryProvider(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  public static RtcSyncServiceFactoryProvider create(Provider<RestApi> restApiProvider) {
    return new RtcSyncServiceFactoryProvider(restApiProvider);
  }

  @Override
  public final RtcSyncServiceFactory get() {
    // Uses the injected constructor, not the Parcel one. No instance is kept, so every call builds
    // a new factory.
    return new RtcSyncServiceFactory(restApiProvider.get());
  }
}
