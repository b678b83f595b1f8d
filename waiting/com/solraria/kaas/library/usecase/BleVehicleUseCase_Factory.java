/*
 * Holds seven providers given at construction, and on each get() takes one value from every
 * provider and passes them, by position, to the BleVehicleUseCase constructor. newInstance builds
 * the same object from values the caller already has, with no providers involved. Each get() calls
 * every provider once, so a provider that creates objects yields fresh ones for each use case.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;

import javax.inject.Provider;

/**
 * Each get() builds a new BleVehicleUseCase; nothing is cached.
 */
public final class BleVehicleUseCase_Factory implements Provider<BleVehicleUseCase> {
  private Provider<com.solraria.kaas.library.executor.SdkExecutor> schedulerProvider;

  private Provider<com.solraria.kaas.library.ObjectUtils> syncProvider;

  private Provider<AppPreferences> sessionStateProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<com.solraria.kaas.library.internal.VirtualKeyStore> internalCallableProvider;

  /**
   * Both sources share the DataSource type, so only argument order tells them apart. Keep get()
   * and newInstance passing them in the same order.
   */
  private Provider<com.solraria.kaas.library.internal.source.DataSource> firstAsyncProvider;

  private Provider<com.solraria.kaas.library.internal.source.DataSource> secondAsyncProvider;

  /**
   * The providers are only stored here, not called, so no dependency is built until get(). A null
   * provider fails with a NullPointerException only when get() is first called.
   */
  public BleVehicleUseCase_Factory(
      Provider<com.solraria.kaas.library.executor.SdkExecutor> schedulerProvider,
      Provider<com.solraria.kaas.library.ObjectUtils> syncProvider,
      Provider<AppPreferences> sessionStateProvider,
      Provider<KaasBleClient> bleClientProvider,
      Provider<com.solraria.kaas.library.internal.VirtualKeyStore> internalCallableProvider,
      Provider<com.solraria.kaas.library.internal.source.DataSource> firstAsyncProvider,
      Provider<com.solraria.kaas.library.internal.source.DataSource> secondAsyncProvider) {
    this.schedulerProvider = schedulerProvider;
    this.syncProvider = syncProvider;
    this.sessionStateProvider = sessionStateProvider;
    this.bleClientProvider = bleClientProvider;
    this.internalCallableProvider = internalCallableProvider;
    this.firstAsyncProvider = firstAsyncProvider;
    this.secondAsyncProvider = secondAsyncProvider;
  }

  @Override
  public final BleVehicleUseCase get() {
    // Java evaluates the arguments left to right, so schedulerProvider is called first and
    // secondAsyncProvider last. If a provider throws, the providers after it are not called and no
    // use case is built.
    return new BleVehicleUseCase(
        schedulerProvider.get(),
        syncProvider.get(),
        sessionStateProvider.get(),
        bleClientProvider.get(),
        internalCallableProvider.get(),
        firstAsyncProvider.get(),
        secondAsyncProvider.get());
  }

  /**
   * Takes the same arguments, in the same order, as get() passes to the constructor.
   */
  public static BleVehicleUseCase newInstance(
      com.solraria.kaas.library.executor.SdkExecutor executor,
      com.solraria.kaas.library.ObjectUtils objectUtils,
      AppPreferences sessionState,
      KaasBleClient client,
      com.solraria.kaas.library.internal.VirtualKeyStore virtualKeyStore,
      com.solraria.kaas.library.internal.source.DataSource firstSource,
      com.solraria.kaas.library.internal.source.DataSource secondSource) {
    // Callers can use this when they already have all seven values, such as in tests, without
    // wrapping each value in a Provider.
    return new BleVehicleUseCase(executor, objectUtils, sessionState, client, virtualKeyStore, firstSource,
        secondSource);
  }
}
