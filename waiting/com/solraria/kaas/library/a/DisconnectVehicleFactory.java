/*
 * Supplies DisconnectVehicle objects to a javax.inject dependency graph. The constructor only
 * stores five providers. Each get() then asks every provider once and passes the results by
 * position to the DisconnectVehicle constructor. newInstance takes the same five dependencies
 * already resolved. The factory keeps no built object between calls.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;

import javax.inject.Provider;

/**
 * Each get() builds a new DisconnectVehicle, with fresh values from every provider.
 */
public final class DisconnectVehicleFactory implements Provider<DisconnectVehicle> {

  /**
   * Dependencies are held as providers, so nothing is resolved until get() runs. The field named
   * sessionState holds an AppPreferences provider.
   */
  private Provider<com.solraria.kaas.library.executor.UseCaseExecutor> executor;
  private Provider<com.solraria.kaas.library.ConnectionChecker> connectionChecker;
  private Provider<AppPreferences> sessionState;
  private Provider<KaasBleClient> bleClient;
  private Provider<com.solraria.kaas.library.internal.VirtualKeySource> virtualKeySource;

  /**
   * Parameters go straight into fields without any null check, so a null provider fails only when
   * get() calls it.
   */
  public DisconnectVehicleFactory(Provider<com.solraria.kaas.library.executor.UseCaseExecutor> executor, Provider<com.solraria.kaas.library.ConnectionChecker> connectionChecker, Provider<AppPreferences> sessionState, Provider<KaasBleClient> bleClient, Provider<com.solraria.kaas.library.internal.VirtualKeySource> virtualKeySource) {
    this.executor = executor;
    this.connectionChecker = connectionChecker;
    this.sessionState = sessionState;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
  }

  /**
   * Builds directly from the given instances, bypassing the providers.
   */
  public static DisconnectVehicle newInstance(com.solraria.kaas.library.executor.UseCaseExecutor executor, com.solraria.kaas.library.ConnectionChecker connectionChecker, AppPreferences sessionState, KaasBleClient bleClient, com.solraria.kaas.library.internal.VirtualKeySource virtualKeySource) {
    return new DisconnectVehicle(executor, connectionChecker, sessionState, bleClient, virtualKeySource);
  }

  @Override
  public DisconnectVehicle get() {
    // Providers are called left to right, from executor to virtualKeySource. An exception from any
    // one of them ends the call before DisconnectVehicle is built.
    return new DisconnectVehicle(executor.get(), connectionChecker.get(), sessionState.get(), bleClient.get(), virtualKeySource.get());
  }
}
