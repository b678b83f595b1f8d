/*
 * Supplies the EcuCommandRepository binding. get() pulls an EcuCommandDataRepository from the
 * injected provider and hands it to the module, which returns the same object typed as the
 * interface. Nothing is cached here, so each get() asks the provider again.
 */
package com.solraria.kaas.core.repository.di.internal.module;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory implements Provider {
  private final RepositoryModule module;

  private final Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;

  private EcuCommandRepositoryFactory(RepositoryModule module,
      Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider) {
    this.module = module;
    this.ecuCommandDataRepositoryProvider = ecuCommandDataRepositoryProvider;
  }

  @Override
  public final Object get() {
    // The module method only returns its argument, so a null here can only come from the provider.
    EcuCommandRepository provided = module.ecuCommandRepository(ecuCommandDataRepositoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static EcuCommandRepositoryFactory create(RepositoryModule module,
      Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider) {
    return new EcuCommandRepositoryFactory(module, ecuCommandDataRepositoryProvider);
  }
}
