package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.cache.IdCache;
import com.solraria.kaas.core.repository.cache.IdCacheImpl;

import javax.inject.Provider;

/**
 * Provider that fetches an IdCacheImpl on every get() and returns it through the module as
 * IdCache.
 */
public final class CacheIdFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<IdCacheImpl> instanceProvider;

  private CacheIdFactory(RepositoryModule module,
      Provider<IdCacheImpl> instanceProvider) {
    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public final Object get() {
    IdCache provided = module.cacheId(instanceProvider.get());
    // A null cache from the module fails here with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static CacheIdFactory create(RepositoryModule module,
      Provider<IdCacheImpl> instanceProvider) {
    return new CacheIdFactory(module, instanceProvider);
  }
}
