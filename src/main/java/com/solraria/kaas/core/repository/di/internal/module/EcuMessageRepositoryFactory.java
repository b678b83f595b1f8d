/*
 * Supplies the EcuMessageRepository binding by taking an EcuMessageDataRepository from its
 * provider and passing it through the module, which returns the same object typed as the
 * interface. The factory keeps only the module and the provider, so each get() repeats both calls.
 */
package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<EcuMessageDataRepository> ecuMessageRepositoryProvider;

  private EcuMessageRepositoryFactory(RepositoryModule module,
      Provider<EcuMessageDataRepository> ecuMessageRepositoryProvider) {
    this.module = module;
    this.ecuMessageRepositoryProvider = ecuMessageRepositoryProvider;
  }

  @Override
  public final Object get() {
    EcuMessageRepository provided = module.ecuMessageRepository(ecuMessageRepositoryProvider.get());
    // Enforces the non-null contract: a null from the provider surfaces here as a
    // NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static EcuMessageRepositoryFactory create(RepositoryModule module,
      Provider<EcuMessageDataRepository> ecuMessageRepositoryProvider) {
    return new EcuMessageRepositoryFactory(module, ecuMessageRepositoryProvider);
  }
}
