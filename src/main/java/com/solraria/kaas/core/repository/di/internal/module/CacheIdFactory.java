package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.repository.cache.KeyedCacheImpl;

import javax.inject.Provider;

/**
 * Provider that fetches a KeyedCacheImpl on every get() and returns it through the module as
 * KeyedCache (the IdCache of the module: virtual keys by id).
 */
public final class CacheIdFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<KeyedCacheImpl> instanceProvider;

  private CacheIdFactory(RepositoryModule module,
      Provider<KeyedCacheImpl> instanceProvider) {
    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public final Object get() {
    KeyedCache provided = module.cacheId(instanceProvider.get());
    // A null cache from the module fails here with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static CacheIdFactory create(RepositoryModule module,
      Provider<KeyedCacheImpl> instanceProvider) {
    return new CacheIdFactory(module, instanceProvider);
  }
}
