/*
 * Injection provider that assembles a VirtualKeyRepositoryFactory from a KeyedCache provider and a
 * RestApi provider, asking each for an instance on every get().
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactoryProvider implements Provider<VirtualKeyRepositoryFactory> {

  private final Provider<KeyedCache> cacheProvider;
  private final Provider<RestApi> restApiProvider;

  private VirtualKeyRepositoryFactoryProvider(Provider<KeyedCache> cacheProvider,
                                              Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  /**
   * The static method is the only way to build this class, since the constructor is private.
   */
  public static VirtualKeyRepositoryFactoryProvider create(Provider<KeyedCache> cacheProvider,
                                                           Provider<RestApi> restApiProvider) {
    return new VirtualKeyRepositoryFactoryProvider(cacheProvider, restApiProvider);
  }

  @Override
  public final VirtualKeyRepositoryFactory get() {
    // Each call builds a new factory. Whether the cache and RestApi are shared across calls
    // depends on what the two providers return.
    return new VirtualKeyRepositoryFactory(cacheProvider.get(), restApiProvider.get());
  }
}
