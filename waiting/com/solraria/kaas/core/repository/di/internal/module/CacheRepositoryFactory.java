package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.cache.CacheRepository;
import com.solraria.kaas.core.repository.cache.CacheRepositoryImpl;

import javax.inject.Provider;

/**
 * A factory for creating CacheRepository objects.
 */
public final class CacheRepositoryFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<CacheRepositoryImpl> instanceProvider;

  private CacheRepositoryFactory(RepositoryModule module,
      Provider<CacheRepositoryImpl> instanceProvider) {
    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public final Object get() {
    // The implementation is fetched from the provider on each call. Whether it is shared depends
    // on that provider, not on this factory.
    CacheRepository provided = module.cacheRepository(instanceProvider.get());
    // A null from the module throws at injection time rather than at first use.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Creates a new CacheRepositoryFactory valid for a given module .
   *
   * @param module the repository module
   * @return A new CacheRepositoryFactory object.
   */
  public static CacheRepositoryFactory create(RepositoryModule module,
      Provider<CacheRepositoryImpl> instanceProvider) {
    return new CacheRepositoryFactory(module, instanceProvider);
  }
}
