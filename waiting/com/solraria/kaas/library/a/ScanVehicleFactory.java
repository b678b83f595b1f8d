/*
 * Supplies ScanVehicle objects for injection, with the same five dependencies in the same order as
 * the disconnect factory. The constructor only stores providers. get() resolves each provider once
 * per call, and newInstance accepts values that are already resolved. No ScanVehicle is cached, so
 * every get() returns a newly constructed object.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;

import javax.inject.Provider;

/**
 * Each get() builds a new ScanVehicle, with fresh values from every provider.
 */
public final class ScanVehicleFactory implements Provider<ScanVehicle> {

  /**
   * Held as providers so that resolution is put off until each get(). These five references are
   * the factory's only state.
   */
  private Provider<com.solraria.kaas.library.executor.UseCaseExecutor> executor;
  private Provider<com.solraria.kaas.library.ConnectionChecker> connectionChecker;
  private Provider<AppPreferences> sessionState;
  private Provider<KaasBleClient> bleClient;
  private Provider<com.solraria.kaas.library.internal.VirtualKeySource> virtualKeySource;

  /**
   * Parameters pass straight through to fields without checks, in the order the ScanVehicle
   * constructor expects.
   */
  public ScanVehicleFactory(Provider<com.solraria.kaas.library.executor.UseCaseExecutor> executor, Provider<com.solraria.kaas.library.ConnectionChecker> connectionChecker, Provider<AppPreferences> sessionState, Provider<KaasBleClient> bleClient, Provider<com.solraria.kaas.library.internal.VirtualKeySource> virtualKeySource) {
    this.executor = executor;
    this.connectionChecker = connectionChecker;
    this.sessionState = sessionState;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
  }

  /**
   * Builds directly from the given instances, bypassing the providers.
   */
  public static ScanVehicle newInstance(com.solraria.kaas.library.executor.UseCaseExecutor executor, com.solraria.kaas.library.ConnectionChecker connectionChecker, AppPreferences sessionState, KaasBleClient bleClient, com.solraria.kaas.library.internal.VirtualKeySource virtualKeySource) {
    return new ScanVehicle(executor, connectionChecker, sessionState, bleClient, virtualKeySource);
  }

  @Override
  public ScanVehicle get() {
    // Resolution runs in argument order, executor first and virtualKeySource last. An exception
    // from any provider aborts the call before ScanVehicle is built.
    return new ScanVehicle(executor.get(), connectionChecker.get(), sessionState.get(), bleClient.get(), virtualKeySource.get());
  }
}
