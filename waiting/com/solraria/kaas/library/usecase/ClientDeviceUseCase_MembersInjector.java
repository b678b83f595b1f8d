/*
 * Sets the clientDeviceRepository field of a ClientDeviceUseCase in one of two ways. injectMembers
 * takes the value from the stored provider, while the static method takes a given value and needs
 * no injector instance.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import javax.inject.Provider;

public final class ClientDeviceUseCase_MembersInjector {
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public ClientDeviceUseCase_MembersInjector(
      final Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  /**
   * instance must be a ClientDeviceUseCase, or a ClassCastException is thrown.
   */
  public final void injectMembers(final Object instance) {
    ((ClientDeviceUseCase) instance).clientDeviceRepository = this.clientDeviceRepositoryProvider.get();
  }

  public static void injectClientDeviceRepository(final ClientDeviceUseCase instance,
      final ClientDeviceRepository repository) {
    // A null repository is stored as given, since no check is made here.
    instance.clientDeviceRepository = repository;
  }
}
