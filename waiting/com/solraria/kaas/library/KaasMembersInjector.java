package com.solraria.kaas.library;

import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.usecase.BluetoothStateChanged;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.ConnectVehicle;
import com.solraria.kaas.library.usecase.ConnectionState;
import com.solraria.kaas.library.usecase.ConnectionStateChanged;
import com.solraria.kaas.library.usecase.CreateSessionRequestToken;
import com.solraria.kaas.library.usecase.CreateVirtualKey;
import com.solraria.kaas.library.usecase.DisconnectVehicle;
import com.solraria.kaas.library.usecase.DiscoverVehicleData;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKey;
import com.solraria.kaas.library.usecase.GetSessionRequestToken;
import com.solraria.kaas.library.usecase.GetVehicleData;
import com.solraria.kaas.library.usecase.GetVirtualKeys;
import com.solraria.kaas.library.usecase.OpenSession;
import com.solraria.kaas.library.usecase.ReadRawVehicleData;
import com.solraria.kaas.library.usecase.RevokeVirtualKey;
import com.solraria.kaas.library.usecase.ScanVehicle;
import com.solraria.kaas.library.usecase.SelectVirtualKey;
import com.solraria.kaas.library.usecase.SendCommand;
import com.solraria.kaas.library.usecase.UpdateClientDevice;
import com.solraria.kaas.library.usecase.UpdateVirtualKey;
import com.solraria.kaas.library.usecase.VehicleDataChanged;

import javax.inject.Provider;

// Injects the dependencies of KAAS.
public final class KaasMembersInjector {
  /**
   * There is one javax.inject Provider per KAAS dependency. injectMembers calls get() on each of
   * them once per call. Whether KAAS objects share an instance depends on how each provider is
   * scoped, not on this class.
   */
  private Provider<AppPreferences> kaasPreferencesProvider;

  private Provider<ConnectVehicle> connectVehicleProvider;

  private Provider<CreateVirtualKey> createVirtualKeyProvider;

  private Provider<SendCommand> sendCommandProvider;

  private Provider<GetSessionRequestToken> getSessionRequestTokenProvider;

  private Provider<GetVirtualKeys> getVirtualKeysProvider;

  private Provider<ConnectionState> connectionStateProvider;

  private Provider<UpdateVirtualKey> updateVirtualKeyProvider;

  private Provider<ReadRawVehicleData> readRawVehicleDataProvider;

  private Provider<DisconnectVehicle> disconnectVehicleProvider;

  private Provider<DiscoverVehicleData> discoverVehicleDataProvider;

  private Provider<OpenSession> openSessionProvider;

  private Provider<UpdateClientDevice> updateClientDeviceProvider;

  private Provider<RevokeVirtualKey> revokeVirtualKeyProvider;

  private Provider<VehicleDataChanged> vehicleDataChangedProvider;

  private Provider<SelectVirtualKey> selectVirtualKeyProvider;

  private Provider<GetSelectedVirtualKey> getSelectedVirtualKeyProvider;

  private Provider<GetVehicleData> getVehicleDataProvider;

  private Provider<CloseSession> closeSessionProvider;

  private Provider<BluetoothStateChanged> bluetoothStateChangedProvider;

  private Provider<SecureStore> sensitivePreferencesProvider;

  private Provider<CreateSessionRequestToken> createSessionRequestTokenProvider;

  private Provider<ScanVehicle> scanVehicleProvider;

  private Provider<ConnectionStateChanged> connectionStateChangedProvider;

  /**
   * The static inject methods write exactly one field of the given KAAS directly, so that field
   * must be visible from this package. They do not touch the providers, so they work on an
   * injector whose providers are unset. Nothing is checked, and a null argument is stored as null.
   */
  public static void injectGetSessionRequestToken(KAAS instance, GetSessionRequestToken getSessionRequestToken) {
    instance.getSessionRequestToken = getSessionRequestToken;
  }

  public static void injectKaasPreferences(KAAS instance, AppPreferences kaasPreferences) {
    instance.kaasPreferences = kaasPreferences;
  }

  public static void injectConnectionStateChanged(KAAS instance, ConnectionStateChanged connectionStateChanged) {
    instance.connectionStateChanged = connectionStateChanged;
  }

  public static void injectCloseSession(KAAS instance, CloseSession closeSession) {
    instance.closeSession = closeSession;
  }

  public static void injectSensitivePreferences(KAAS instance, SecureStore sensitivePreferences) {
    instance.sensitivePreferences = sensitivePreferences;
  }

  /**
   * Fills all twenty-four dependencies of a KAAS in one pass. Calling it again replaces every
   * field, including any set earlier through the static inject methods.
   */
  public final void injectMembers(Object o) {
    // If the argument is not a KAAS, this throws ClassCastException before any field is written.
    KAAS instance = (KAAS) o;
    // Assignments run top to bottom. If one provider's get() throws, the fields above keep their
    // new values and the fields below keep whatever they held before, so the instance can end up
    // partly injected.
    instance.kaasPreferences = kaasPreferencesProvider.get();
    instance.sensitivePreferences = sensitivePreferencesProvider.get();
    instance.getSessionRequestToken = getSessionRequestTokenProvider.get();
    instance.openSession = openSessionProvider.get();
    instance.closeSession = closeSessionProvider.get();
    instance.connectVehicle = connectVehicleProvider.get();
    instance.scanVehicle = scanVehicleProvider.get();
    instance.connectionStateChanged = connectionStateChangedProvider.get();
    instance.connectionState = connectionStateProvider.get();
    instance.getVirtualKeys = getVirtualKeysProvider.get();
    instance.getSelectedVirtualKey = getSelectedVirtualKeyProvider.get();
    instance.selectVirtualKey = selectVirtualKeyProvider.get();
    instance.sendCommand = sendCommandProvider.get();
    instance.createVirtualKey = createVirtualKeyProvider.get();
    instance.revokeVirtualKey = revokeVirtualKeyProvider.get();
    instance.updateVirtualKey = updateVirtualKeyProvider.get();
    instance.readRawVehicleData = readRawVehicleDataProvider.get();
    instance.getVehicleData = getVehicleDataProvider.get();
    instance.discoverVehicleData = discoverVehicleDataProvider.get();
    instance.vehicleDataChanged = vehicleDataChangedProvider.get();
    instance.createSessionRequestToken = createSessionRequestTokenProvider.get();
    instance.bluetoothStateChanged = bluetoothStateChangedProvider.get();
    instance.disconnectVehicle = disconnectVehicleProvider.get();
    instance.updateClientDevice = updateClientDeviceProvider.get();
  }

  public static void injectDiscoverVehicleData(KAAS instance, DiscoverVehicleData discoverVehicleData) {
    instance.discoverVehicleData = discoverVehicleData;
  }

  public static void injectConnectionState(KAAS instance, ConnectionState connectionState) {
    instance.connectionState = connectionState;
  }

  public static void injectSelectVirtualKey(KAAS instance, SelectVirtualKey selectVirtualKey) {
    instance.selectVirtualKey = selectVirtualKey;
  }

  public static void injectGetSelectedVirtualKey(KAAS instance, GetSelectedVirtualKey getSelectedVirtualKey) {
    instance.getSelectedVirtualKey = getSelectedVirtualKey;
  }

  public static void injectOpenSession(KAAS instance, OpenSession openSession) {
    instance.openSession = openSession;
  }

  public static void injectGetVirtualKeys(KAAS instance, GetVirtualKeys getVirtualKeys) {
    instance.getVirtualKeys = getVirtualKeys;
  }

  public static void injectCreateVirtualKey(KAAS instance, CreateVirtualKey createVirtualKey) {
    instance.createVirtualKey = createVirtualKey;
  }

  public static void injectVehicleDataChanged(KAAS instance, VehicleDataChanged vehicleDataChanged) {
    instance.vehicleDataChanged = vehicleDataChanged;
  }

  public static void injectConnectVehicle(KAAS instance, ConnectVehicle connectVehicle) {
    instance.connectVehicle = connectVehicle;
  }

  public static void injectCreateSessionRequestToken(KAAS instance, CreateSessionRequestToken createSessionRequestToken) {
    instance.createSessionRequestToken = createSessionRequestToken;
  }

  public static void injectRevokeVirtualKey(KAAS instance, RevokeVirtualKey revokeVirtualKey) {
    instance.revokeVirtualKey = revokeVirtualKey;
  }

  public static void injectScanVehicle(KAAS instance, ScanVehicle scanVehicle) {
    instance.scanVehicle = scanVehicle;
  }

  public static void injectDisconnectVehicle(KAAS instance, DisconnectVehicle disconnectVehicle) {
    instance.disconnectVehicle = disconnectVehicle;
  }

  public static void injectGetVehicleData(KAAS instance, GetVehicleData getVehicleData) {
    instance.getVehicleData = getVehicleData;
  }

  public static void injectSendCommand(KAAS instance, SendCommand sendCommand) {
    instance.sendCommand = sendCommand;
  }

  public static void injectUpdateClientDevice(KAAS instance, UpdateClientDevice updateClientDevice) {
    instance.updateClientDevice = updateClientDevice;
  }

  public static void injectUpdateVirtualKey(KAAS instance, UpdateVirtualKey updateVirtualKey) {
    instance.updateVirtualKey = updateVirtualKey;
  }

  public static void injectReadRawVehicleData(KAAS instance, ReadRawVehicleData readRawVehicleData) {
    instance.readRawVehicleData = readRawVehicleData;
  }

  public static void injectBluetoothStateChanged(KAAS instance, BluetoothStateChanged bluetoothStateChanged) {
    instance.bluetoothStateChanged = bluetoothStateChanged;
  }
}
