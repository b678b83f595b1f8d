/*
 * Fills every dependency field of a KAAS object from a set of javax.inject providers. The
 * constructor only stores the 24 providers, and nothing is fetched until injectMembers runs.
 * injectMembers calls get() on each provider once and writes the result into the matching KAAS
 * field, so the providers are consulted again on every call. Alongside it, one static method per
 * field sets that single field from a ready value without any provider. This lets a caller replace
 * one dependency before or after a full injection. Because every write goes straight to a KAAS
 * field, renaming a field there means changing both injectMembers and the matching static method
 * here.
 */
package com.solraria.kaas.library;

import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase;
import com.solraria.kaas.library.usecase.IsConnectedUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.CreateSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectVehicleUseCase;
import com.solraria.kaas.library.usecase.DiscoverVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase;
import com.solraria.kaas.library.usecase.RevokeVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SendCommandUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase;
import com.solraria.kaas.library.usecase.UpdateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase;

import javax.inject.Provider;

// Injects the dependencies of KAAS.
public final class KaasMembersInjector {
  /**
   * Its value goes to the KAAS field kaasPreferences, and injectMembers fetches it before any
   * other provider.
   */
  private Provider<AppPreferences> kaasPreferencesProvider;

  /**
   * Each provider's value lands in the KAAS field named after the provider minus the Provider
   * suffix, here connectVehicle. The exceptions are noted on their own fields.
   */
  private Provider<ConnectVehicleUseCase> connectVehicleProvider;

  /**
   * Its value goes to createVirtualKeyAction, a field name with an Action suffix that the provider
   * name lacks.
   */
  private Provider<CreateVirtualKeyUseCase> createVirtualKeyProvider;

  private Provider<SendCommandUseCase> sendCommandProvider;

  /**
   * Its value goes to getSessionRequestTokenAction, again with an Action suffix on the KAAS side.
   */
  private Provider<GetSessionRequestTokenUseCase> getSessionRequestTokenProvider;

  private Provider<GetVirtualKeysUseCase> getVirtualKeysProvider;

  /**
   * Despite its name it yields an IsConnectedUseCase, stored in the KAAS field connectionState. It
   * is not connectionStateChanged, which comes from connectionStateChangedProvider.
   */
  private Provider<IsConnectedUseCase> connectionStateProvider;

  private Provider<UpdateVirtualKeyUseCase> updateVirtualKeyProvider;

  private Provider<ReadRawVehicleDataUseCase> readRawVehicleDataProvider;

  private Provider<DisconnectVehicleUseCase> disconnectVehicleProvider;

  private Provider<DiscoverVehicleDataUseCase> discoverVehicleDataProvider;

  private Provider<OpenSessionUseCase> openSessionProvider;

  private Provider<UpdateClientDeviceUseCase> updateClientDeviceProvider;

  private Provider<RevokeVirtualKeyUseCase> revokeVirtualKeyProvider;

  private Provider<VehicleDataChangedUseCase> vehicleDataChangedProvider;

  private Provider<SelectVirtualKeyUseCase> selectVirtualKeyProvider;

  private Provider<GetSelectedVirtualKeyUseCase> getSelectedVirtualKeyProvider;

  private Provider<GetVehicleDataUseCase> getVehicleDataProvider;

  private Provider<CloseSessionUseCase> closeSessionProvider;

  /**
   * Its value goes to bluetoothStateChangedAction, another field whose name carries an Action
   * suffix.
   */
  private Provider<BluetoothStateChangedUseCase> bluetoothStateChangedProvider;

  /**
   * Supplies the SecureStore held in sensitivePreferences, and it is fetched second, right after
   * kaasPreferences.
   */
  private Provider<SecureStore> sensitivePreferencesProvider;

  /**
   * Its value goes to createSessionRequestTokenAction rather than a field named like the provider.
   */
  private Provider<CreateSessionRequestTokenUseCase> createSessionRequestTokenProvider;

  private Provider<ScanVehicleUseCase> scanVehicleProvider;

  /**
   * Feeds connectionStateChanged and is kept separate from connectionStateProvider, whose
   * IsConnectedUseCase goes to connectionState.
   */
  private Provider<ConnectionStateChangedUseCase> connectionStateChangedProvider;

  /**
   * Only stores the providers and runs no get(), so no dependency object is built until
   * injectMembers. A null provider is accepted here and fails as a NullPointerException only when
   * injectMembers reaches it. The parameter order differs from the order injectMembers fetches in.
   * Adding a dependency therefore means updating the parameter list, a field, the assignments
   * below and injectMembers separately.
   */
  public KaasMembersInjector(
      Provider<AppPreferences> kaasPreferencesProvider,
      Provider<ConnectVehicleUseCase> connectVehicleProvider,
      Provider<CreateVirtualKeyUseCase> createVirtualKeyProvider,
      Provider<SendCommandUseCase> sendCommandProvider,
      Provider<GetSessionRequestTokenUseCase> getSessionRequestTokenProvider,
      Provider<GetVirtualKeysUseCase> getVirtualKeysProvider,
      Provider<IsConnectedUseCase> connectionStateProvider,
      Provider<UpdateVirtualKeyUseCase> updateVirtualKeyProvider,
      Provider<ReadRawVehicleDataUseCase> readRawVehicleDataProvider,
      Provider<DisconnectVehicleUseCase> disconnectVehicleProvider,
      Provider<DiscoverVehicleDataUseCase> discoverVehicleDataProvider,
      Provider<OpenSessionUseCase> openSessionProvider,
      Provider<UpdateClientDeviceUseCase> updateClientDeviceProvider,
      Provider<RevokeVirtualKeyUseCase> revokeVirtualKeyProvider,
      Provider<VehicleDataChangedUseCase> vehicleDataChangedProvider,
      Provider<SelectVirtualKeyUseCase> selectVirtualKeyProvider,
      Provider<GetSelectedVirtualKeyUseCase> getSelectedVirtualKeyProvider,
      Provider<GetVehicleDataUseCase> getVehicleDataProvider,
      Provider<CloseSessionUseCase> closeSessionProvider,
      Provider<BluetoothStateChangedUseCase> bluetoothStateChangedProvider,
      Provider<SecureStore> sensitivePreferencesProvider,
      Provider<CreateSessionRequestTokenUseCase> createSessionRequestTokenProvider,
      Provider<ScanVehicleUseCase> scanVehicleProvider,
      Provider<ConnectionStateChangedUseCase> connectionStateChangedProvider) {
    this.kaasPreferencesProvider = kaasPreferencesProvider;
    this.connectVehicleProvider = connectVehicleProvider;
    this.createVirtualKeyProvider = createVirtualKeyProvider;
    this.sendCommandProvider = sendCommandProvider;
    this.getSessionRequestTokenProvider = getSessionRequestTokenProvider;
    this.getVirtualKeysProvider = getVirtualKeysProvider;
    this.connectionStateProvider = connectionStateProvider;
    this.updateVirtualKeyProvider = updateVirtualKeyProvider;
    this.readRawVehicleDataProvider = readRawVehicleDataProvider;
    this.disconnectVehicleProvider = disconnectVehicleProvider;
    this.discoverVehicleDataProvider = discoverVehicleDataProvider;
    this.openSessionProvider = openSessionProvider;
    this.updateClientDeviceProvider = updateClientDeviceProvider;
    this.revokeVirtualKeyProvider = revokeVirtualKeyProvider;
    this.vehicleDataChangedProvider = vehicleDataChangedProvider;
    this.selectVirtualKeyProvider = selectVirtualKeyProvider;
    this.getSelectedVirtualKeyProvider = getSelectedVirtualKeyProvider;
    this.getVehicleDataProvider = getVehicleDataProvider;
    this.closeSessionProvider = closeSessionProvider;
    this.bluetoothStateChangedProvider = bluetoothStateChangedProvider;
    this.sensitivePreferencesProvider = sensitivePreferencesProvider;
    this.createSessionRequestTokenProvider = createSessionRequestTokenProvider;
    this.scanVehicleProvider = scanVehicleProvider;
    this.connectionStateChangedProvider = connectionStateChangedProvider;
  }

  /**
   * The static inject methods write exactly one field of the given KAAS directly, so that field
   * must be visible from this package. They do not touch the providers, so they work even with
   * null providers. Nothing is checked, and a null argument is stored as null.
   */
  public static void injectGetSessionRequestToken(KAAS instance, GetSessionRequestTokenUseCase getSessionRequestToken) {
    // Writes getSessionRequestTokenAction, the same field injectMembers fills from
    // getSessionRequestTokenProvider. Calling this after injectMembers overwrites only that value
    // and leaves the other 23 fields as they are.
    instance.getSessionRequestTokenAction = getSessionRequestToken;
  }

  /**
   * Sets only the AppPreferences field kaasPreferences, while sensitivePreferences is set
   * separately by injectSensitivePreferences.
   */
  public static void injectKaasPreferences(KAAS instance, AppPreferences kaasPreferences) {
    instance.kaasPreferences = kaasPreferences;
  }

  /**
   * Sets the ConnectionStateChangedUseCase field, not connectionState, which has its own method
   * below.
   */
  public static void injectConnectionStateChanged(KAAS instance, ConnectionStateChangedUseCase connectionStateChanged) {
    instance.connectionStateChanged = connectionStateChanged;
  }

  public static void injectCloseSession(KAAS instance, CloseSessionUseCase closeSession) {
    instance.closeSession = closeSession;
  }

  /**
   * Takes a SecureStore, the type held in sensitivePreferences and supplied in injectMembers by
   * sensitivePreferencesProvider.
   */
  public static void injectSensitivePreferences(KAAS instance, SecureStore sensitivePreferences) {
    instance.sensitivePreferences = sensitivePreferences;
  }

  /**
   * Takes Object rather than KAAS, so the cast below throws ClassCastException for any other type
   * before any field is written. Each provider is asked once per call, so a second call replaces
   * every field with whatever the providers return then.
   */
  public final void injectMembers(Object o) {
    KAAS instance = (KAAS) o;
    // Fields are filled in this fixed order. If a provider is null or its get() throws, the fields
    // assigned above it keep their new values and those below keep their previous ones.
    instance.kaasPreferences = kaasPreferencesProvider.get();
    instance.sensitivePreferences = sensitivePreferencesProvider.get();
    instance.getSessionRequestTokenAction = getSessionRequestTokenProvider.get();
    instance.openSession = openSessionProvider.get();
    instance.closeSession = closeSessionProvider.get();
    instance.connectVehicle = connectVehicleProvider.get();
    instance.scanVehicle = scanVehicleProvider.get();
    instance.connectionStateChanged = connectionStateChangedProvider.get();
    // The IsConnectedUseCase from connectionStateProvider goes to connectionState, distinct from
    // connectionStateChanged set just above.
    instance.connectionState = connectionStateProvider.get();
    instance.getVirtualKeys = getVirtualKeysProvider.get();
    instance.getSelectedVirtualKey = getSelectedVirtualKeyProvider.get();
    instance.selectVirtualKey = selectVirtualKeyProvider.get();
    instance.sendCommand = sendCommandProvider.get();
    instance.createVirtualKeyAction = createVirtualKeyProvider.get();
    instance.revokeVirtualKey = revokeVirtualKeyProvider.get();
    instance.updateVirtualKey = updateVirtualKeyProvider.get();
    instance.readRawVehicleData = readRawVehicleDataProvider.get();
    instance.getVehicleData = getVehicleDataProvider.get();
    instance.discoverVehicleData = discoverVehicleDataProvider.get();
    instance.vehicleDataChanged = vehicleDataChangedProvider.get();
    instance.createSessionRequestTokenAction = createSessionRequestTokenProvider.get();
    instance.bluetoothStateChangedAction = bluetoothStateChangedProvider.get();
    instance.disconnectVehicle = disconnectVehicleProvider.get();
    // This is the last of the 24 assignments, one per provider field. A new KAAS dependency needs
    // a line here as well as a field, a constructor parameter and a static method.
    instance.updateClientDevice = updateClientDeviceProvider.get();
  }

  public static void injectDiscoverVehicleData(KAAS instance, DiscoverVehicleDataUseCase discoverVehicleData) {
    instance.discoverVehicleData = discoverVehicleData;
  }

  /**
   * Takes an IsConnectedUseCase, the type connectionStateProvider supplies, not the
   * ConnectionStateChangedUseCase set by injectConnectionStateChanged.
   */
  public static void injectConnectionState(KAAS instance, IsConnectedUseCase connectionState) {
    instance.connectionState = connectionState;
  }

  public static void injectSelectVirtualKey(KAAS instance, SelectVirtualKeyUseCase selectVirtualKey) {
    instance.selectVirtualKey = selectVirtualKey;
  }

  public static void injectGetSelectedVirtualKey(KAAS instance, GetSelectedVirtualKeyUseCase getSelectedVirtualKey) {
    instance.getSelectedVirtualKey = getSelectedVirtualKey;
  }

  public static void injectOpenSession(KAAS instance, OpenSessionUseCase openSession) {
    instance.openSession = openSession;
  }

  public static void injectGetVirtualKeys(KAAS instance, GetVirtualKeysUseCase getVirtualKeys) {
    instance.getVirtualKeys = getVirtualKeys;
  }

  /**
   * The method name has no Action suffix, but the field it writes, createVirtualKeyAction, does.
   */
  public static void injectCreateVirtualKey(KAAS instance, CreateVirtualKeyUseCase createVirtualKey) {
    instance.createVirtualKeyAction = createVirtualKey;
  }

  public static void injectVehicleDataChanged(KAAS instance, VehicleDataChangedUseCase vehicleDataChanged) {
    instance.vehicleDataChanged = vehicleDataChanged;
  }

  public static void injectConnectVehicle(KAAS instance, ConnectVehicleUseCase connectVehicle) {
    instance.connectVehicle = connectVehicle;
  }

  /**
   * Writes createSessionRequestTokenAction, matching what injectMembers takes from
   * createSessionRequestTokenProvider.
   */
  public static void injectCreateSessionRequestToken(KAAS instance, CreateSessionRequestTokenUseCase createSessionRequestToken) {
    instance.createSessionRequestTokenAction = createSessionRequestToken;
  }

  public static void injectRevokeVirtualKey(KAAS instance, RevokeVirtualKeyUseCase revokeVirtualKey) {
    instance.revokeVirtualKey = revokeVirtualKey;
  }

  public static void injectScanVehicle(KAAS instance, ScanVehicleUseCase scanVehicle) {
    instance.scanVehicle = scanVehicle;
  }

  /**
   * Replaces only disconnectVehicle; the connect use case in connectVehicle is set by
   * injectConnectVehicle.
   */
  public static void injectDisconnectVehicle(KAAS instance, DisconnectVehicleUseCase disconnectVehicle) {
    instance.disconnectVehicle = disconnectVehicle;
  }

  public static void injectGetVehicleData(KAAS instance, GetVehicleDataUseCase getVehicleData) {
    instance.getVehicleData = getVehicleData;
  }

  public static void injectSendCommand(KAAS instance, SendCommandUseCase sendCommand) {
    instance.sendCommand = sendCommand;
  }

  /**
   * Sets updateClientDevice, the field injectMembers fills last from updateClientDeviceProvider.
   */
  public static void injectUpdateClientDevice(KAAS instance, UpdateClientDeviceUseCase updateClientDevice) {
    instance.updateClientDevice = updateClientDevice;
  }

  public static void injectUpdateVirtualKey(KAAS instance, UpdateVirtualKeyUseCase updateVirtualKey) {
    instance.updateVirtualKey = updateVirtualKey;
  }

  public static void injectReadRawVehicleData(KAAS instance, ReadRawVehicleDataUseCase readRawVehicleData) {
    instance.readRawVehicleData = readRawVehicleData;
  }

  /**
   * Writes bluetoothStateChangedAction, the field injectMembers fills from
   * bluetoothStateChangedProvider, though the method name omits the Action suffix.
   */
  public static void injectBluetoothStateChanged(KAAS instance, BluetoothStateChangedUseCase bluetoothStateChanged) {
    instance.bluetoothStateChangedAction = bluetoothStateChanged;
  }
}
