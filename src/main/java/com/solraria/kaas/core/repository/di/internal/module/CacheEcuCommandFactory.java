package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;

import javax.inject.Provider;

/**
 * A factory for creating EcuCommandCache objects.
 */
public final class CacheEcuCommandFactory implements Provider {
  /**
   * Provider that fetches an EcuCommandCacheImpl on each get() and returns it through the module
   * as EcuCommandCache.
   */
  private final RepositoryModule module;

  private final Provider<EcuCommandCacheImpl> instanceProvider;

  private CacheEcuCommandFactory(RepositoryModule module,
                               Provider<EcuCommandCacheImpl> instanceProvider) {
    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public final Object get() {
    // The implementation comes from the provider on each call. Whether it is shared depends on
    // that provider.
    EcuCommandCache provided = module.cacheEcuCommand(instanceProvider.get());
    // A null from the module throws immediately instead of reaching callers.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Creates a new CacheEcuCommandFactory valid for a given module .
   *
   * @param module the repository module
   * @return A new CacheEcuCommandFactory object.
   */
  public static CacheEcuCommandFactory create(RepositoryModule module,
                                            Provider<EcuCommandCacheImpl> instanceProvider) {
    return new CacheEcuCommandFactory(module, instanceProvider);
  }
}
