/*
 * Injection provider that builds a VirtualKeySourceImpl from a VirtualKeyListCache and a RestApi,
 * pulling a value from each wrapped provider on every get().
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyListCache;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Provider;

public final class VirtualKeySourceProvider implements Provider<VirtualKeySourceImpl> {

  private final Provider<VirtualKeyListCache> cacheProvider;
  private final Provider<RestApi> restApiProvider;

  private VirtualKeySourceProvider(Provider<VirtualKeyListCache> cacheProvider,
                                   Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  /**
   * The static method is the only way to construct this provider, since the constructor is
   * private.
   */
  public static VirtualKeySourceProvider create(Provider<VirtualKeyListCache> cacheProvider,
                                                Provider<RestApi> restApiProvider) {
    return new VirtualKeySourceProvider(cacheProvider, restApiProvider);
  }

  @Override
  public final VirtualKeySourceImpl get() {
    // Arguments go in cache-then-RestApi order. Each call returns a new VirtualKeySourceImpl.
    return new VirtualKeySourceImpl(cacheProvider.get(), restApiProvider.get());
  }
}
