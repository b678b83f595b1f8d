/*
 * Builds an EcuMessageRepository on demand: each get call first pulls an EcuMessageDataRepository
 * from the injected provider, then hands it to the module's setSharedDeviceId method and returns
 * the result, throwing NullPointerException when that result is null.
 */
package com.solraria.kaas.core.repository.e.e.a;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;

import java.util.Objects;

import javax.inject.Provider;

public final class EcuMessageRepositoryProvider implements Provider {
  public final setEncodedCommand module;

  public final Provider<EcuMessageDataRepository> dataRepositoryProvider;

  public EcuMessageRepositoryProvider(setEncodedCommand module,
      Provider<EcuMessageDataRepository> dataRepositoryProvider) {
    this.module = module;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  /**
   * Provider is implemented raw, so get is declared to return Object and callers receive the
   * repository untyped.
   */
  @Override
  public final Object get() {
    EcuMessageRepository repository = module.setSharedDeviceId(dataRepositoryProvider.get());
    Objects.requireNonNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }

  /**
   * Stores both arguments without calling either, so nothing is built until get runs.
   */
  public static EcuMessageRepositoryProvider getEncodedCommand(setEncodedCommand module,
      Provider<EcuMessageDataRepository> dataRepositoryProvider) {
    return new EcuMessageRepositoryProvider(module, dataRepositoryProvider);
  }
}
