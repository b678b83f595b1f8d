package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.cache.EcuCommandStore;

import javax.inject.Provider;

/**
 * A factory for the module's cache repository, the EcuCommandStore of the ecu_command table.
 */
public final class CacheRepositoryFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<EcuCommandStore> instanceProvider;

  private CacheRepositoryFactory(RepositoryModule module,
      Provider<EcuCommandStore> instanceProvider) {
    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public final Object get() {
    // The implementation is fetched from the provider on each call. Whether it is shared depends
    // on that provider, not on this factory.
    EcuCommandStore provided = module.cacheRepository(instanceProvider.get());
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
      Provider<EcuCommandStore> instanceProvider) {
    return new CacheRepositoryFactory(module, instanceProvider);
  }
}
