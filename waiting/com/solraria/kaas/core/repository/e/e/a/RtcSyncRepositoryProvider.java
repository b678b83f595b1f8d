/*
 * Builds an RtcSyncRepository on demand: each get call first pulls an RtcSyncDataRepository from
 * the injected provider, then passes it to the module's getEncodedCommand method and returns the
 * result, throwing NullPointerException when that result is null.
 */
package com.solraria.kaas.core.repository.e.e.a;

import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;

import java.util.Objects;

import javax.inject.Provider;

public final class RtcSyncRepositoryProvider implements Provider {
  public final setEncodedCommand module;

  public final Provider<RtcSyncDataRepository> dataRepositoryProvider;

  public RtcSyncRepositoryProvider(setEncodedCommand module,
      Provider<RtcSyncDataRepository> dataRepositoryProvider) {
    this.module = module;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  @Override
  public final Object get() {
    RtcSyncRepository repository = module.getEncodedCommand(dataRepositoryProvider.get());
    Objects.requireNonNull(repository, "Cannot return null from a non-@Nullable @Provides method");
    return repository;
  }

  /**
   * Static factory equivalent to the constructor; neither argument is invoked until get is called.
   */
  public static RtcSyncRepositoryProvider getSharedDeviceId(setEncodedCommand module,
      Provider<RtcSyncDataRepository> dataRepositoryProvider) {
    return new RtcSyncRepositoryProvider(module, dataRepositoryProvider);
  }
}
