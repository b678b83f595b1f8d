/*
 * Supplies ReadSessionVehicleData objects for dependency injection. The constructor keeps seven
 * providers, and get() resolves each of them once per call and hands the results to the
 * ReadSessionVehicleData constructor. newInstance does the same from instances that are already
 * resolved. The first five dependencies match the disconnect and scan factories in this package.
 * The two VehicleDataController providers share one type, so only their position routes them.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;

import javax.inject.Provider;

/**
 * Each get() builds a new ReadSessionVehicleData from the seven providers.
 */
public final class ReadVehicleDataFactory implements Provider<ReadSessionVehicleData> {

  /**
   * These first five providers have the same types and order as in the other two factories. Only
   * the two controller providers below are particular to reading vehicle data.
   */
  private Provider<com.solraria.kaas.library.executor.UseCaseExecutor> executor;
  private Provider<com.solraria.kaas.library.ConnectionChecker> connectionChecker;
  private Provider<AppPreferences> sessionState;
  private Provider<KaasBleClient> bleClient;
  private Provider<com.solraria.kaas.library.internal.VirtualKeySource> virtualKeySource;
  /**
   * Holds the constructor's sixth argument. Nothing in its type tells it apart from
   * mouseVehicleDataController.
   */
  private Provider<com.solraria.kaas.library.internal.vehicledata.VehicleDataController> rabbitVehicleDataController;
  private Provider<com.solraria.kaas.library.internal.vehicledata.VehicleDataController> mouseVehicleDataController;

  /**
   * The seventh argument is the mouse controller provider. Passing the two controller providers
   * the other way round still compiles, and get() then builds objects with the controllers
   * exchanged.
   */
  public ReadVehicleDataFactory(Provider<com.solraria.kaas.library.executor.UseCaseExecutor> executor, Provider<com.solraria.kaas.library.ConnectionChecker> connectionChecker, Provider<AppPreferences> sessionState, Provider<KaasBleClient> bleClient, Provider<com.solraria.kaas.library.internal.VirtualKeySource> virtualKeySource, Provider<com.solraria.kaas.library.internal.vehicledata.VehicleDataController> rabbitVehicleDataController, Provider<com.solraria.kaas.library.internal.vehicledata.VehicleDataController> mouseVehicleDataController) {
    this.executor = executor;
    this.connectionChecker = connectionChecker;
    this.sessionState = sessionState;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
    this.rabbitVehicleDataController = rabbitVehicleDataController;
    this.mouseVehicleDataController = mouseVehicleDataController;
  }

  /**
   * Both controllers have the same type, so the argument order rabbit then mouse is all that keeps
   * them apart. Swapping them still compiles.
   */
  public static ReadSessionVehicleData newInstance(com.solraria.kaas.library.executor.UseCaseExecutor executor, com.solraria.kaas.library.ConnectionChecker connectionChecker, AppPreferences sessionState, KaasBleClient bleClient, com.solraria.kaas.library.internal.VirtualKeySource virtualKeySource, com.solraria.kaas.library.internal.vehicledata.VehicleDataController rabbitVehicleDataController, com.solraria.kaas.library.internal.vehicledata.VehicleDataController mouseVehicleDataController) {
    return new ReadSessionVehicleData(executor, connectionChecker, sessionState, bleClient, virtualKeySource, rabbitVehicleDataController, mouseVehicleDataController);
  }

  /**
   * All seven providers are resolved on every call, so a failure in any one of them shows up here
   * rather than when the factory is constructed.
   */
  @Override
  public ReadSessionVehicleData get() {
    // Same order as newInstance: rabbit controller before mouse controller.
    return new ReadSessionVehicleData(executor.get(), connectionChecker.get(), sessionState.get(), bleClient.get(), virtualKeySource.get(), rabbitVehicleDataController.get(), mouseVehicleDataController.get());
  }
}
