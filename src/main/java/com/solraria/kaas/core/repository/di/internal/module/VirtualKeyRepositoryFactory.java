/*
 * Supplies the VirtualKeyRepository binding by pulling a VirtualKeyDataRepository from its
 * provider and returning it unchanged through the module, typed as the interface. create() is the
 * only way to build one, since the constructor is private.
 */
package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<VirtualKeyDataRepository> virtualKeyRepositoryProvider;

  private VirtualKeyRepositoryFactory(RepositoryModule module,
      Provider<VirtualKeyDataRepository> virtualKeyRepositoryProvider) {
    this.module = module;
    this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
  }

  @Override
  public final Object get() {
    VirtualKeyRepository provided = module.virtualKeyRepository(virtualKeyRepositoryProvider.get());
    if (provided == null) {
      // Enforces the non-null contract. The module adds no check of its own, so a null result from
      // the provider ends here.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static VirtualKeyRepositoryFactory create(RepositoryModule module,
      Provider<VirtualKeyDataRepository> virtualKeyRepositoryProvider) {
    return new VirtualKeyRepositoryFactory(module, virtualKeyRepositoryProvider);
  }
}
