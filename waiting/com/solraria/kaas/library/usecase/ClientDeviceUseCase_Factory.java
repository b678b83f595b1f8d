/*
 * Builds ClientDeviceUseCase in two steps. The constructor takes the executor and ObjectUtils
 * values, then the repository is written into the clientDeviceRepository field through
 * ClientDeviceUseCase_MembersInjector. get() does both steps, while newInstance does only the
 * first.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import javax.inject.Provider;

public final class ClientDeviceUseCase_Factory implements Provider<ClientDeviceUseCase> {
  private Provider<com.solraria.kaas.library.executor.SdkExecutor> callableProvider;

  private Provider<com.solraria.kaas.library.ObjectUtils> syncProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public ClientDeviceUseCase_Factory(
      Provider<com.solraria.kaas.library.executor.SdkExecutor> callableProvider,
      Provider<com.solraria.kaas.library.ObjectUtils> syncProvider,
      Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.callableProvider = callableProvider;
    this.syncProvider = syncProvider;
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  @Override
  public final ClientDeviceUseCase get() {
    // The repository is set only after construction, so the constructor cannot rely on
    // clientDeviceRepository.
    ClientDeviceUseCase instance = new ClientDeviceUseCase(callableProvider.get(), syncProvider.get());
    // This assignment runs after the constructor returns, so it overwrites whatever the
    // constructor left in the field. The repository provider is called only if construction
    // succeeded.
    ClientDeviceUseCase_MembersInjector.injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
    return instance;
  }

  /**
   * The instance returned here has no clientDeviceRepository until one is injected.
   */
  public static ClientDeviceUseCase newInstance(
      com.solraria.kaas.library.executor.SdkExecutor executor,
      com.solraria.kaas.library.ObjectUtils objectUtils) {
    return new ClientDeviceUseCase(executor, objectUtils);
  }
}
