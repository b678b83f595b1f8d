/*
 * Wires the KAAS library's object graph from one KaasModule and then fills a KAAS instance with
 * its collaborators. initialize wraps every dependency in a DoubleCheck provider, so each one is
 * created on its first get() and then reused for the life of this component. inject builds the
 * handlers from those shared instances and hands each one to KaasRegistrar together with the KAAS
 * object. Each handler, resolver and callback is built again at each request. Only the
 * provider-backed objects are shared. The Builder must receive a module before build() creates the
 * component, and a built component also exposes the REST API, the BLE client and the test-mode
 * flag.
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
import com.solraria.kaas.library.KaasRegistrar;
import com.solraria.kaas.library.Logger;
import com.solraria.kaas.library.client.ClientInfo;
import com.solraria.kaas.library.client.ClientInfoFactory;
import com.solraria.kaas.library.client.ClientModule;
import com.solraria.kaas.library.client.ClientModuleFactory;
import com.solraria.kaas.library.handler.BleSessionHandler;
import com.solraria.kaas.library.handler.BluetoothStateHandler;
import com.solraria.kaas.library.handler.CallbackFactory;
import com.solraria.kaas.library.handler.ClearHandler;
import com.solraria.kaas.library.handler.ClientDeviceHandler;
import com.solraria.kaas.library.handler.ClientDeviceHandlerInjector;
import com.solraria.kaas.library.handler.ClientHandler;
import com.solraria.kaas.library.handler.CloseSessionHandler;
import com.solraria.kaas.library.handler.ConnectHandlerFactory;
import com.solraria.kaas.library.handler.FailureHandler;
import com.solraria.kaas.library.handler.GetStateHandler;
import com.solraria.kaas.library.handler.InitHandler;
import com.solraria.kaas.library.handler.OpenSessionHandler;
import com.solraria.kaas.library.handler.ReadStateHandler;
import com.solraria.kaas.library.handler.RevokeKeyHandler;
import com.solraria.kaas.library.handler.ScanHandler;
import com.solraria.kaas.library.handler.SelectKeyHandler;
import com.solraria.kaas.library.handler.SelectedKeyHandler;
import com.solraria.kaas.library.handler.SendCommandHandler;
import com.solraria.kaas.library.handler.SessionOpenedHandler;
import com.solraria.kaas.library.handler.StateGuard;
import com.solraria.kaas.library.handler.StateRequestHandler;
import com.solraria.kaas.library.handler.SuccessCallback;
import com.solraria.kaas.library.handler.UpdateKeyHandler;
import com.solraria.kaas.library.handler.ValuesHandler;
import com.solraria.kaas.library.handler.VirtualKeySessionHandler;
import com.solraria.kaas.library.internal.VirtualKeyResolver;
import com.solraria.kaas.library.internal.di.module.KaasModule;
import com.solraria.kaas.library.internal.di.module.KaasModule_IsTestModeFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideBleClientFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideComputeExecutorFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideContextFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideIoExecutorFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideLoggerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvidePushControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRestApiFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSessionFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.ecu.EcuCommandHandler;
import com.solraria.kaas.library.internal.ecu.EcuMessageHandler;
import com.solraria.kaas.library.internal.ecu.rtc.RtcSyncHandler;
import com.solraria.kaas.library.internal.executor.ComputeExecutorFactory;
import com.solraria.kaas.library.internal.executor.Executor;
import com.solraria.kaas.library.internal.executor.IoExecutorFactory;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.runtime.LoggerFactory;
import com.solraria.kaas.library.runtime.Scheduler;
import com.solraria.kaas.library.runtime.SchedulerFactory;
import com.solraria.kaas.library.runtime.Session;
import com.solraria.kaas.library.virtualkey.VirtualKeyProcessor;
import com.solraria.kaas.library.virtualkey.VirtualKeyProcessorFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Implements KaasComponent. The constructor is private, so an instance only comes from
 * builder().build(). Each instance owns its own set of memoized providers, so two built components
 * never share singletons.
 */
public final class DaggerKaasComponent implements KaasComponent {

  /**
   * Kept after construction because isTestMode reads it on every call instead of going through a
   * memoized provider.
   */
  private final KaasModule kaasModule;

  /**
   * Each Provider field below is assigned exactly once, in initialize, and is null before that.
   * Each wraps its factory in DoubleCheck, so the first get() creates the object and every later
   * call returns that same object.
   */
  private Provider<Context> contextProvider;

  private Provider<ClientModule> clientModuleProvider;

  private Provider<ClientInfo> clientInfoProvider;

  private Provider<Scheduler> schedulerProvider;

  private Provider<Session> sessionProvider;

  /**
   * Despite its name this holds a Logger from LoggerFactory. Its only use is as the input passed
   * to the module when loggerProvider is built.
   */
  private Provider<Logger> mainSchedulerProvider;

  /**
   * The Logger handed to every handler. It comes from the module's provide step applied to the
   * mainSchedulerProvider value.
   */
  private Provider<Logger> loggerProvider;

  private Provider<PushController> pushControllerProvider;

  private Provider<SecurityFactory.Config> securityConfigProvider;

  private Provider<SecurityController> securityControllerProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  private Provider<RepositoryFactory.Config> repositoryConfigProvider;

  /**
   * Six providers receive this one: the REST API, virtual key, ECU message, ECU command, RTC sync
   * and client device repositories. All of them therefore read the same memoized
   * RepositoryFactory.
   */
  private Provider<RepositoryFactory> repositoryFactoryProvider;

  private Provider<RestApi> restApiProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyProcessor> virtualKeyProcessorProvider;

  /**
   * ioExecutorProvider and computeExecutorProvider share the type Executor and differ only in
   * which module step and executor factory fed them. Swapping them at a call site would still
   * compile.
   */
  private Provider<Executor> ioExecutorProvider;

  private Provider<Executor> computeExecutorProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  /**
   * The module is stored first and initialize then fills every provider field. All fields are set
   * before the constructor returns, so no public method can see a null provider.
   */
  private DaggerKaasComponent(KaasModule kaasModuleParam) {
    this.kaasModule = kaasModuleParam;
    initialize(kaasModuleParam);

  }

  /**
   * The only way to obtain a component; see Builder for the module requirement.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order follows dependencies, because a provider field is read as a value when it is
   * passed to a factory's create and must already be set. For example, sessionProvider needs
   * schedulerProvider from the line before. restApiProvider needs repositoryFactoryProvider, which
   * needs repositoryConfigProvider, which needs certificatePinnerProvider. Moving one of these
   * later would pass null into the factory. DoubleCheck defers every provided object until its
   * first get().
   */
  private void initialize(final KaasModule kaasModuleParam) {
    this.contextProvider = DoubleCheck.provider(KaasModule_ProvideContextFactory.create(kaasModuleParam));
    this.clientModuleProvider = DoubleCheck.provider(ClientModuleFactory.create(contextProvider));
    this.clientInfoProvider = DoubleCheck.provider(ClientInfoFactory.create(contextProvider));
    this.schedulerProvider = DoubleCheck.provider(SchedulerFactory.create());
    this.sessionProvider = DoubleCheck.provider(KaasModule_ProvideSessionFactory.create(kaasModuleParam, schedulerProvider));
    this.mainSchedulerProvider = DoubleCheck.provider(LoggerFactory.create());
    this.loggerProvider = DoubleCheck.provider(KaasModule_ProvideLoggerFactory.create(kaasModuleParam, mainSchedulerProvider));
    this.pushControllerProvider = DoubleCheck.provider(KaasModule_ProvidePushControllerFactory.create(kaasModuleParam));
    this.securityConfigProvider = DoubleCheck.provider(KaasModule_ProvideSecurityConfigFactory.create(kaasModuleParam));
    this.securityControllerProvider = DoubleCheck.provider(KaasModule_ProvideSecurityControllerFactory.create(kaasModuleParam, securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider(KaasModule_ProvideCertificatePinnerFactory.create(kaasModuleParam));
    this.repositoryConfigProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryConfigFactory.create(kaasModuleParam, certificatePinnerProvider));
    this.repositoryFactoryProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryFactoryFactory.create(kaasModuleParam, repositoryConfigProvider));
    this.restApiProvider = DoubleCheck.provider(KaasModule_ProvideRestApiFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideVirtualKeyRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuMessageRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuCommandRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.bleClientProvider = DoubleCheck.provider(KaasModule_ProvideBleClientFactory.create(kaasModuleParam));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideRtcSyncRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
    this.virtualKeyProcessorProvider = DoubleCheck.provider(VirtualKeyProcessorFactory.create());
    // IoExecutorFactory.create() is not wrapped, but the DoubleCheck around the module step means
    // the module is asked for the I/O executor at most once per component. The same holds for the
    // compute executor below.
    this.ioExecutorProvider = DoubleCheck.provider(KaasModule_ProvideIoExecutorFactory.create(kaasModuleParam, IoExecutorFactory.create()));
    this.computeExecutorProvider = DoubleCheck.provider(KaasModule_ProvideComputeExecutorFactory.create(kaasModuleParam, ComputeExecutorFactory.create()));
    this.clientDeviceRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideClientDeviceRepositoryFactory.create(kaasModuleParam, repositoryFactoryProvider));
  }

  @Override
  public boolean isTestMode() {
    // Not memoized: the module is consulted again on each call, unlike the provider-backed
    // getters.
    return (KaasModule_IsTestModeFactory.isTestMode(kaasModule));
  }

  @Override
  public RestApi getRestApi() {
    // Returns the same RestApi instance that getSessionOpenedHandler passes to
    // SessionOpenedHandler, since restApiProvider is memoized.
    return (restApiProvider.get());
  }

  @Override
  public KaasBleClient getBleClient() {
    // Returns the same KaasBleClient instance that is passed to the connect, scan, session and
    // command handlers.
    return (bleClientProvider.get());
  }

  /**
   * Builds a new SessionOpenedHandler on every call from shared singletons; inject calls it once.
   */
  private SessionOpenedHandler getSessionOpenedHandler() {
    Session session = sessionProvider.get();
    Logger logger = loggerProvider.get();
    // Resolved only so that the singleton is created at this point
    securityControllerProvider.get();
    ClientModule clientModule = clientModuleProvider.get();
    ClientInfo clientInfo = clientInfoProvider.get();
    RestApi restApi = restApiProvider.get();
    // Resolved only so that the singleton is created at this point
    contextProvider.get();
    return (new SessionOpenedHandler(session, logger, clientModule, clientInfo, restApi));
  }

  private ClientHandler getClientHandler() {
    // Not memoized: each call goes through StateGuard.create again with a new VirtualKeyResolver.
    // So the ClientHandler given to KAAS and the ones inside each ReadStateHandler and
    // GetStateHandler come from separate calls. The resolver's client module and repository are
    // still the shared singletons.
    return (StateGuard.create(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get())));
  }

  private ReadStateHandler getReadStateHandler() {
    // Also unmemoized, and it nests a fresh getClientHandler() call. inject calls this six times,
    // so six ReadStateHandler objects are created, each with its own client handler.
    return (new ReadStateHandler(sessionProvider.get(), loggerProvider.get(), securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), clientModuleProvider.get(), clientInfoProvider.get(), ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), getClientHandler()));
  }

  @Override
  public void inject(final KAAS m) {
    // Each KaasRegistrar call receives m and one dependency. The client module and client info go
    // first, and they are the same singletons every handler below is built with.
    KaasRegistrar.injectClientModule(m, clientModuleProvider.get());
    KaasRegistrar.injectClientInfo(m, clientInfoProvider.get());
    // createSuccessCallback is called again for StateRequestHandler further down, so the two
    // callbacks come from separate CallbackFactory.create calls.
    KaasRegistrar.injectSuccessCallback(m, createSuccessCallback());
    KaasRegistrar.injectSessionOpenedHandler(m, getSessionOpenedHandler());
    KaasRegistrar.injectReadStateHandler(m, getReadStateHandler());
    // The connect handler is the only one given an RtcSyncHandler, EcuMessageHandler and
    // EcuCommandHandler. These wrappers are created here around their shared repositories and
    // reach no other handler.
    KaasRegistrar.injectConnectHandler(m, ConnectHandlerFactory.create(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get(), virtualKeyRepositoryProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), new RtcSyncHandler(contextProvider.get(), rtcSyncRepositoryProvider.get()), securityControllerProvider.get(), new EcuMessageHandler(ecuMessageRepositoryProvider.get()), new EcuCommandHandler(ecuCommandRepositoryProvider.get())));
    // Like every handler here that takes one, this gets its own new VirtualKeyResolver. Resolvers
    // are never shared between handlers, only the objects they wrap.
    KaasRegistrar.injectCloseSessionHandler(m, CloseSessionHandler.create(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get())));
    KaasRegistrar.injectOpenSessionHandler(m, new OpenSessionHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KaasRegistrar.injectBleSessionHandler(m, new BleSessionHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    // Receives a ReadStateHandler of its own from getReadStateHandler, not the one registered by
    // the earlier injectReadStateHandler call.
    KaasRegistrar.injectVirtualKeySessionHandler(m, new VirtualKeySessionHandler(sessionProvider.get(), loggerProvider.get(), securityControllerProvider.get(), clientModuleProvider.get(), virtualKeyProcessorProvider.get(), virtualKeyRepositoryProvider.get(), ecuMessageRepositoryProvider.get(), getReadStateHandler(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KaasRegistrar.injectInitHandler(m, new InitHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), virtualKeyProcessorProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get())));
    KaasRegistrar.injectGetStateHandler(m, new GetStateHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), virtualKeyProcessorProvider.get(), virtualKeyRepositoryProvider.get(), getClientHandler()));
    KaasRegistrar.injectBluetoothStateHandler(m, new BluetoothStateHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), securityControllerProvider.get()));
    KaasRegistrar.injectValuesHandler(m, new ValuesHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), virtualKeyProcessorProvider.get(), virtualKeyRepositoryProvider.get(), getReadStateHandler()));
    KaasRegistrar.injectSelectKeyHandler(m, new SelectKeyHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), virtualKeyRepositoryProvider.get(), getReadStateHandler()));
    KaasRegistrar.injectSelectedKeyHandler(m, new SelectedKeyHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), virtualKeyProcessorProvider.get(), virtualKeyRepositoryProvider.get(), getReadStateHandler()));
    // UpdateKeyHandler, ClearHandler, FailureHandler and SendCommandHandler are the only handlers
    // that take the executors. They always receive them in the order I/O, then compute.
    KaasRegistrar.injectUpdateKeyHandler(m, UpdateKeyHandler.create(sessionProvider.get(), loggerProvider.get(), bleClientProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), ioExecutorProvider.get(), computeExecutorProvider.get()));
    KaasRegistrar.injectClearHandler(m, ClearHandler.create(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), ioExecutorProvider.get(), computeExecutorProvider.get()));
    KaasRegistrar.injectFailureHandler(m, FailureHandler.create(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), ioExecutorProvider.get(), computeExecutorProvider.get()));
    KaasRegistrar.injectSendCommandHandler(m, SendCommandHandler.create(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get(), new VirtualKeyResolver(clientModuleProvider.get(), virtualKeyRepositoryProvider.get()), ioExecutorProvider.get(), computeExecutorProvider.get()));
    // Combines a new ReadStateHandler with a second success callback, separate from the one
    // registered above.
    KaasRegistrar.injectStateRequestHandler(m, new StateRequestHandler(sessionProvider.get(), loggerProvider.get(), getReadStateHandler(), createSuccessCallback()));
    KaasRegistrar.injectScanHandler(m, new ScanHandler(sessionProvider.get(), loggerProvider.get(), clientModuleProvider.get(), bleClientProvider.get()));
    // A third route to StateGuard.create. This ClientHandler is separate from those nested inside
    // the read state and get state handlers.
    KaasRegistrar.injectClientHandler(m, getClientHandler());
    // Built from RevokeKeyHandler.create with only session and logger. Its repository is attached
    // on the next step, before the handler reaches the registrar, so KAAS never receives it
    // without one.
    ClientDeviceHandler clientDeviceHandler = RevokeKeyHandler.create(sessionProvider.get(), loggerProvider.get());
    ClientDeviceHandlerInjector.injectClientDeviceRepository(clientDeviceHandler, clientDeviceRepositoryProvider.get());
    KaasRegistrar.injectClientDeviceHandler(m, clientDeviceHandler);
  }

  private SuccessCallback createSuccessCallback() {
    // Each call goes through CallbackFactory.create again with the shared session, logger, push
    // controller and security controller; inject calls it twice.
    return (CallbackFactory.create(sessionProvider.get(), loggerProvider.get(), pushControllerProvider.get(), securityControllerProvider.get()));
  }

  /**
   * Collects the one required input. Each build() yields a new component with its own singletons,
   * even when the same builder or module is reused.
   */
  public static final class Builder {
    private KaasModule kaasModule;

    private Builder() {
    }

    public Builder kaasModule(KaasModule kaasModule) {
      // A null module fails here with a NullPointerException, at the point it is passed, not later
      // at build().
      this.kaasModule = Objects.requireNonNull(kaasModule);
      return this;
    }

    public KaasComponent build() {
      // Throws if kaasModule was never set, so initialize always runs with a module.
      Preconditions.checkBuilderRequirement(kaasModule, KaasModule.class);
      return new DaggerKaasComponent(kaasModule);
    }
  }
}
