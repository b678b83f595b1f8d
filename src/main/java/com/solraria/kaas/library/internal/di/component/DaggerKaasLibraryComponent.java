/*
 * Builds the SDK's object graph from a single KaasModule and fills a KAAS instance with its use
 * cases. Builder.build calls the private constructor, whose initialize wraps each module factory,
 * constructor reference or lambda in DoubleCheck, so shared services such as the context, security
 * controller, REST API, repositories, BLE client, vehicle data operations, preferences, secure
 * store and executor are obtained on first get() and then reused within this component. inject
 * then constructs each use case anew around those services and passes it to KaasMembersInjector.
 * apiClient and kaasBleClient return two of the same cached services, while
 * isUserAuthenticationEnabled goes to the module directly.
 */
package com.solraria.kaas.library.internal.di.component;

import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.KaasMembersInjector;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.library.e.SecureStore;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.module.timesync.TimeSync;
import com.solraria.kaas.library.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.ClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ContextFactory;
import com.solraria.kaas.library.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EnabledFactory;
import com.solraria.kaas.library.internal.di.module.KaasBleClientFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule;
import com.solraria.kaas.library.internal.di.module.MouseVehicleDataControllerFactory;
import com.solraria.kaas.library.internal.di.module.PushControllerFactory;
import com.solraria.kaas.library.internal.di.module.RabbitVehicleDataControllerFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryFactoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.RestApiFactory;
import com.solraria.kaas.library.internal.di.module.SecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.SecurityFactoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.UnsupportedVehicleDataOperations;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataOperations;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.CreateSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectVehicleUseCase;
import com.solraria.kaas.library.usecase.DiscoverVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.usecase.IsConnectedUseCase;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase;
import com.solraria.kaas.library.usecase.RevokeVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SendCommandUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase;
import com.solraria.kaas.library.usecase.UpdateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Objects;

import javax.inject.Provider;

/**
 * The KaasLibraryComponent written by hand in the form Dagger generates (as DaggerKaasComponent):
 * singletons through KaasModule's providers, use cases built new and injected into KAAS through
 * KaasMembersInjector.
 */
@SuppressWarnings("unchecked")
public final class DaggerKaasLibraryComponent implements KaasLibraryComponent {

  /**
   * Kept after initialize only for isUserAuthenticationEnabled, which reads it on each call.
   */
  private final KaasModule kaasModule;

  /**
   * Each Provider field below holds a DoubleCheck wrapper: get() obtains its object on the first
   * call, under a lock so concurrent first calls still see one instance, and returns that cached
   * instance afterwards.
   */
  private Provider<Context> contextProvider;

  private Provider<PushController> pushControllerProvider;

  private Provider<SecurityFactory.Config> securityConfigProvider;

  private Provider<SecurityController> securityControllerProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  private Provider<RepositoryFactory.Config> repositoryConfigProvider;

  private Provider<RepositoryFactory> repositoryFactoryProvider;

  private Provider<RestApi> restApiProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<KaasBleClient> bleClientProvider;

  /**
   * Rabbit and mouse controllers share the VehicleDataOperations type but sit in separate fields,
   * so each is cached on its own.
   */
  private Provider<VehicleDataOperations> rabbitVehicleDataControllerProvider;

  private Provider<VehicleDataOperations> mouseVehicleDataControllerProvider;

  /**
   * Preferences and secure store are built by lambdas in initialize rather than by module
   * factories, both from the cached Context.
   */
  private Provider<AppPreferences> appPreferencesProvider;

  private Provider<SecureStore> secureStoreProvider;

  private Provider<ThreadExecutor> executorProvider;

  /**
   * Construction only builds providers; no repository, client or store exists until the first
   * get() on its provider.
   */
  private DaggerKaasLibraryComponent(KaasModule kaasModuleParam) {
    this.kaasModule = kaasModuleParam;
    initialize(kaasModuleParam);
  }

  /**
   * The only way to obtain a component, since the constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each field is assigned before the factories that take it, as in DaggerKaasComponent.
   */
  private void initialize(final KaasModule kaasModuleParam) {
    // The raw Provider casts let each factory be assigned to its typed field; the unchecked
    // warning this causes is what the class-level suppression covers.
    this.contextProvider = DoubleCheck.provider((Provider) ContextFactory.create(kaasModuleParam));
    this.pushControllerProvider = DoubleCheck.provider((Provider) PushControllerFactory.create(kaasModuleParam));
    this.securityConfigProvider = DoubleCheck.provider((Provider) SecurityFactoryConfigFactory.create(kaasModuleParam));
    // Needs securityConfigProvider, assigned on the previous line; if the two lines were swapped,
    // the factory would be handed null instead of the config provider.
    this.securityControllerProvider = DoubleCheck.provider((Provider) SecurityControllerFactory.create(kaasModuleParam, securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider((Provider) CertificatePinnerFactory.create(kaasModuleParam));
    // Chain of dependencies: certificate pinner, then repository config, then repository factory,
    // then RestApi and every repository below, each taking a provider assigned before it.
    this.repositoryConfigProvider = DoubleCheck.provider((Provider) RepositoryFactoryConfigFactory.create(kaasModuleParam, certificatePinnerProvider));
    this.repositoryFactoryProvider = DoubleCheck.provider((Provider) RepositoryFactoryFactory.create(kaasModuleParam, repositoryConfigProvider));
    // RestApi and the five repositories all take the one repositoryFactoryProvider, so they are
    // built from the same cached RepositoryFactory.
    this.restApiProvider = DoubleCheck.provider((Provider) RestApiFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider((Provider) VirtualKeyRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider((Provider) EcuMessageRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider((Provider) EcuCommandRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.clientDeviceRepositoryProvider = DoubleCheck.provider((Provider) ClientDeviceRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider((Provider) RtcSyncRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    // The BLE client factory needs nothing but the module; the one cached client is what
    // kaasBleClient returns and what every use case given a BLE client receives.
    this.bleClientProvider = DoubleCheck.provider((Provider) KaasBleClientFactory.create(kaasModuleParam));
    // A constructor reference is handed to the module's factory instead of a provider; when and
    // whether it is called is up to that factory.
    this.rabbitVehicleDataControllerProvider = DoubleCheck.provider((Provider) RabbitVehicleDataControllerFactory.create(kaasModuleParam, RabbitVehicleDataOperations::new));
    this.mouseVehicleDataControllerProvider = DoubleCheck.provider((Provider) MouseVehicleDataControllerFactory.create(kaasModuleParam, UnsupportedVehicleDataOperations::new));
    // These lambdas read contextProvider when first invoked, not when created, so they rely on
    // that field being set before any get(), which its assignment at the top ensures.
    this.appPreferencesProvider = DoubleCheck.provider(() -> new AppPreferences(contextProvider.get()));
    this.secureStoreProvider = DoubleCheck.provider(() -> new SecureStore(contextProvider.get()));
    // One executor runs every use case of this component.
    this.executorProvider = DoubleCheck.provider(JobExecutor::new);
  }

  @Override
  public boolean isUserAuthenticationEnabled() {
    // Not cached; the module is read on every call.
    return (EnabledFactory.isEnabled(kaasModule));
  }

  @Override
  public RestApi apiClient() {
    // The first call builds RestApi, which first pulls in the repository factory, its config and
    // the certificate pinner; later calls return the cached RestApi.
    return (restApiProvider.get());
  }

  @Override
  public KaasBleClient kaasBleClient() {
    // The same cached client that every use case receives.
    return (bleClientProvider.get());
  }

  /**
   * Not cached: every call makes a new SelectedVirtualKeyProvider over the shared preferences and
   * key repository, so each use case below holds its own instance.
   */
  private SelectedVirtualKeyProvider getSelectedVirtualKeyProvider() {
    return (new SelectedVirtualKeyProvider(appPreferencesProvider.get(), virtualKeyRepositoryProvider.get()));
  }

  /**
   * Also new on every call; close session, select key and the disconnect injection each get a
   * separate instance, all sharing the same executor, preferences and BLE client.
   */
  private DisconnectVehicleUseCase getDisconnectVehicleUseCase() {
    return (new DisconnectVehicleUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get(), getSelectedVirtualKeyProvider()));
  }

  /**
   * The close-session use case; the other use cases get their own instance as the delegate that
   * closes the session on a 401.
   */
  private CloseSessionUseCase getCloseSessionUseCase() {
    // Called six times per inject (close session, create, revoke and update key, session request
    // token, and get keys), each call also building its own DisconnectVehicleUseCase.
    return (new CloseSessionUseCase(executorProvider.get(), securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), appPreferencesProvider.get(), secureStoreProvider.get(), ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), getDisconnectVehicleUseCase()));
  }

  private GetSessionRequestTokenUseCase getGetSessionRequestTokenUseCase() {
    // Built twice per inject: once for KAAS directly and once inside
    // CreateSessionRequestTokenUseCase.
    return (new GetSessionRequestTokenUseCase(executorProvider.get(), pushControllerProvider.get(), securityControllerProvider.get()));
  }

  @Override
  public void inject(final KAAS m) {
    // Every call builds fresh use cases around the same singletons, so injecting the same KAAS
    // again hands it new use cases backed by the same services.
    KaasMembersInjector.injectKaasPreferences(m, appPreferencesProvider.get());
    KaasMembersInjector.injectSensitivePreferences(m, secureStoreProvider.get());
    KaasMembersInjector.injectGetSessionRequestToken(m, getGetSessionRequestTokenUseCase());
    // Built inline; no other use case receives an OpenSessionUseCase.
    KaasMembersInjector.injectOpenSession(m, new OpenSessionUseCase(executorProvider.get(), appPreferencesProvider.get(), secureStoreProvider.get(), restApiProvider.get()));
    KaasMembersInjector.injectCloseSession(m, getCloseSessionUseCase());
    // TimeSync, EcuMessageSender and EcuCommandForwarder are made here on each inject, wrapping
    // the singleton context and repositories; no other use case receives them.
    KaasMembersInjector.injectConnectVehicle(m, new ConnectVehicleUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get(), virtualKeyRepositoryProvider.get(), getSelectedVirtualKeyProvider(), new TimeSync(contextProvider.get(), rtcSyncRepositoryProvider.get()), securityControllerProvider.get(), new EcuMessageSender(ecuMessageRepositoryProvider.get()), new EcuCommandForwarder(ecuCommandRepositoryProvider.get())));
    KaasMembersInjector.injectScanVehicle(m, new ScanVehicleUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get(), getSelectedVirtualKeyProvider()));
    KaasMembersInjector.injectConnectionStateChanged(m, new ConnectionStateChangedUseCase(executorProvider.get(), appPreferencesProvider.get(), getSelectedVirtualKeyProvider(), bleClientProvider.get()));
    KaasMembersInjector.injectConnectionState(m, new IsConnectedUseCase(executorProvider.get(), appPreferencesProvider.get(), getSelectedVirtualKeyProvider(), bleClientProvider.get()));
    KaasMembersInjector.injectGetVirtualKeys(m, getGetVirtualKeysUseCase());
    // A new VirtualKeyConverter per use case; the five use cases that take one never share it.
    KaasMembersInjector.injectGetSelectedVirtualKey(m, new GetSelectedVirtualKeyUseCase(executorProvider.get(), appPreferencesProvider.get(), new VirtualKeyConverter(), getSelectedVirtualKeyProvider()));
    KaasMembersInjector.injectSelectVirtualKey(m, new SelectVirtualKeyUseCase(executorProvider.get(), appPreferencesProvider.get(), new VirtualKeyConverter(), virtualKeyRepositoryProvider.get(), getDisconnectVehicleUseCase()));
    KaasMembersInjector.injectSendCommand(m, new SendCommandUseCase(executorProvider.get(), appPreferencesProvider.get(), getSelectedVirtualKeyProvider(), securityControllerProvider.get()));
    KaasMembersInjector.injectCreateVirtualKey(m, new CreateVirtualKeyUseCase(executorProvider.get(), appPreferencesProvider.get(), new VirtualKeyConverter(), virtualKeyRepositoryProvider.get(), getCloseSessionUseCase()));
    KaasMembersInjector.injectRevokeVirtualKey(m, new RevokeVirtualKeyUseCase(executorProvider.get(), appPreferencesProvider.get(), virtualKeyRepositoryProvider.get(), getCloseSessionUseCase()));
    KaasMembersInjector.injectUpdateVirtualKey(m, new UpdateVirtualKeyUseCase(executorProvider.get(), appPreferencesProvider.get(), new VirtualKeyConverter(), virtualKeyRepositoryProvider.get(), getCloseSessionUseCase()));
    // All four vehicle data use cases get both the rabbit and the mouse VehicleDataOperations, the
    // same two cached instances; only this one takes no AppPreferences.
    KaasMembersInjector.injectReadRawVehicleData(m, new ReadRawVehicleDataUseCase(executorProvider.get(), bleClientProvider.get(), getSelectedVirtualKeyProvider(), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectGetVehicleData(m, new GetVehicleDataUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get(), getSelectedVirtualKeyProvider(), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectDiscoverVehicleData(m, new DiscoverVehicleDataUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get(), getSelectedVirtualKeyProvider(), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectVehicleDataChanged(m, new VehicleDataChangedUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get(), getSelectedVirtualKeyProvider(), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    // Takes its own CloseSessionUseCase and GetSessionRequestTokenUseCase, separate from the
    // instances injected as closeSession and getSessionRequestToken.
    KaasMembersInjector.injectCreateSessionRequestToken(m, new CreateSessionRequestTokenUseCase(executorProvider.get(), getCloseSessionUseCase(), getGetSessionRequestTokenUseCase()));
    KaasMembersInjector.injectBluetoothStateChanged(m, new BluetoothStateChangedUseCase(executorProvider.get(), appPreferencesProvider.get(), bleClientProvider.get()));
    KaasMembersInjector.injectDisconnectVehicle(m, getDisconnectVehicleUseCase());
    // UpdateClientDeviceUseCase takes its repository by field injection.
    UpdateClientDeviceUseCase updateClientDevice = new UpdateClientDeviceUseCase(executorProvider.get());
    // Set before injectUpdateClientDevice, so the use case is never handed to KAAS with a null
    // repository.
    updateClientDevice.clientDeviceRepository = clientDeviceRepositoryProvider.get();
    KaasMembersInjector.injectUpdateClientDevice(m, updateClientDevice);
  }

  /**
   * The widest use case: it takes security, preferences, the key and ECU message repositories, a
   * close-session delegate, a key provider and the BLE client.
   */
  private GetVirtualKeysUseCase getGetVirtualKeysUseCase() {
    return (new GetVirtualKeysUseCase(executorProvider.get(), securityControllerProvider.get(), appPreferencesProvider.get(), new VirtualKeyConverter(), virtualKeyRepositoryProvider.get(), ecuMessageRepositoryProvider.get(), getCloseSessionUseCase(), getSelectedVirtualKeyProvider(), bleClientProvider.get()));
  }

  /**
   * The module is the only required input; every build() makes a component with its own
   * singletons.
   */
  public static final class Builder {
    /**
     * Stays null until kaasLibraryModule is called; build checks for that.
     */
    private KaasModule kaasModule;

    private Builder() {
    }

    /**
     * Calling it again overwrites the module, so the last one given wins.
     */
    public Builder kaasLibraryModule(KaasModule kaasModule) {
      // A null module throws NullPointerException here, at this call, rather than later at build.
      this.kaasModule = Objects.requireNonNull(kaasModule);
      return this;
    }

    public KaasLibraryComponent build() {
      // Throws IllegalStateException if kaasLibraryModule was never called.
      Preconditions.checkBuilderRequirement(kaasModule, KaasModule.class);
      return new DaggerKaasLibraryComponent(kaasModule);
    }
  }
}
