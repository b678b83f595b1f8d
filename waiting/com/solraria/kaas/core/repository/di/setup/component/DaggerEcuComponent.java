/*
 * Wires the repository layer's object graph from linked providers and uses it to fill a
 * RepositoryFactory. The Builder takes one EcuModule, which supplies the runtime settings
 * (timeout, cache size, errors, HTTP log level and certificate pinner), the database and the
 * interface bindings. The constructor only links providers to each other, and no object is built
 * until inject calls get on the six providers it needs. Each get then pulls its dependencies down
 * the chain; a virtual key repository, for example, pulls its data repository, data store, cache,
 * database and RestApi. Nearly every provider is wrapped in DoubleCheck, so each such object is
 * made once per component and shared by everything that depends on it.
 */
package com.solraria.kaas.core.repository.di.setup.component;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryFactory_MembersInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository_Factory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository_Factory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository_Factory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository_Factory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository_Factory;
import com.solraria.kaas.core.repository.data.store.ClientDeviceDataStore;
import com.solraria.kaas.core.repository.data.store.ClientDeviceDataStore_Factory;
import com.solraria.kaas.core.repository.data.store.EcuCommandDataStore;
import com.solraria.kaas.core.repository.data.store.EcuCommandDataStore_Factory;
import com.solraria.kaas.core.repository.data.store.EcuMessageDataStore;
import com.solraria.kaas.core.repository.data.store.EcuMessageDataStore_Factory;
import com.solraria.kaas.core.repository.data.store.RtcSyncDataStore;
import com.solraria.kaas.core.repository.data.store.RtcSyncDataStore_Factory;
import com.solraria.kaas.core.repository.data.store.VirtualKeyDataStore;
import com.solraria.kaas.core.repository.data.store.VirtualKeyDataStore_Factory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideCacheSizeFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideEcuCommandCacheFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideEcuMessageCacheFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideErrorsFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideHttpLogLevelFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideRepositoryDatabaseFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideRestApiFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideTimeoutFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideVirtualKeyCacheFactory;
import com.solraria.kaas.core.repository.di.setup.module.EcuModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.ResponseEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.ResponseEntityMapper_Factory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyDetailEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyDetailEntityMapper_Factory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper_Factory;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper_Factory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.RestApiImpl_Factory;
import com.solraria.kaas.core.repository.net.service.NetClientConfig;
import com.solraria.kaas.core.repository.net.service.NetClientConfig_Factory;
import com.solraria.kaas.core.repository.net.service.NetErrorMapper;
import com.solraria.kaas.core.repository.net.service.NetErrorMapper_Factory;
import com.solraria.kaas.core.repository.net.service.NetResponseReader;
import com.solraria.kaas.core.repository.net.service.NetResponseReader_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;
import java.util.Objects;

import javax.inject.Provider;

/**
 * The once-per-component sharing holds per DaggerEcuComponent instance, so two components built
 * from two modules keep separate cached objects, each with its own RestApi and database.
 */
public final class DaggerEcuComponent implements EcuComponent {
  /**
   * These four providers need nothing from the module, so they are set in field initializers,
   * which run before the private constructor's body, where restApiImplProvider reads them. Their
   * order matters: netErrorMapperProvider reads the two fields above it and must stay below them.
   */
  private Provider<NetClientConfig> netClientConfigProvider = DoubleCheck.provider(NetClientConfig_Factory.create());

  private Provider<NetResponseReader> netResponseReaderProvider = DoubleCheck.provider(NetResponseReader_Factory.create());

  private Provider<ResponseEntityMapper> responseEntityMapperProvider = DoubleCheck.provider(ResponseEntityMapper_Factory.create());

  /**
   * The error mapper receives the same cached reader that RestApiImpl gets and the same response
   * mapper that the message data repository gets, because all of them go through these shared
   * providers.
   */
  private Provider<NetErrorMapper> netErrorMapperProvider = DoubleCheck.provider(NetErrorMapper_Factory.create(netResponseReaderProvider,
      responseEntityMapperProvider));

  /**
   * This provider and the next four come straight from EcuModule and are not wrapped in
   * DoubleCheck, so this class adds no caching to them; only RestApiImpl's factory reads them.
   */
  private Provider<Long> timeoutProvider;

  private Provider<Integer> cacheSizeProvider;

  private Provider<List<Throwable>> errorsProvider;

  private Provider<HttpLogLevel> httpLogLevelProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  /**
   * Holds the concrete client. restApiProvider below exposes it as RestApi through the module, and
   * every data store and inject all use restApiProvider, so they share one instance.
   */
  private Provider<RestApiImpl> restApiImplProvider;

  private Provider<RestApi> restApiProvider;

  private Provider<ClientDeviceDataStore> clientDeviceDataStoreProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider;

  /**
   * One database per component, handed to the command, message and virtual key cache
   * implementations alike.
   */
  private Provider<RepositoryDatabase> repositoryDatabaseProvider;

  private Provider<EcuCommandCacheImpl> ecuCommandCacheImplProvider;

  private Provider<EcuCommandCache> ecuCommandCacheProvider;

  private Provider<EcuCommandPrivateDataMapper> ecuCommandPrivateDataMapperProvider;

  private Provider<EcuCommandDataStore> ecuCommandDataStoreProvider;

  private Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<EcuMessageCacheImpl> ecuMessageCacheImplProvider;

  private Provider<EcuMessageCache> ecuMessageCacheProvider;

  private Provider<EcuMessageDataStore> ecuMessageDataStoreProvider;

  private Provider<EcuMessageDataRepository> ecuMessageDataRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<RtcSyncDataStore> rtcSyncDataStoreProvider;

  private Provider<RtcSyncDataRepository> rtcSyncDataRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyCacheImpl> virtualKeyCacheImplProvider;

  private Provider<VirtualKeyCache> virtualKeyCacheProvider;

  private Provider<VirtualKeyDataStore> virtualKeyDataStoreProvider;

  private Provider<VirtualKeyEntityMapper> virtualKeyEntityMapperProvider;

  private Provider<VirtualKeyDetailEntityMapper> virtualKeyDetailEntityMapperProvider;

  private Provider<VirtualKeyDataRepository> virtualKeyDataRepositoryProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  /**
   * Entry point used by Builder.build. The byte argument is never read and only sets this
   * signature apart from the private constructor, which does all the wiring.
   */
  public DaggerEcuComponent(EcuModule ecuModule, byte b) {
    this(ecuModule);
  }

  @Override
  public final void inject(RepositoryFactory repositoryFactory) {
    RepositoryFactory_MembersInjector.injectClientDeviceRepository(repositoryFactory, clientDeviceDataRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectCommandRepository(repositoryFactory, ecuCommandRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectMessageRepository(repositoryFactory, ecuMessageRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectRtcSyncRepository(repositoryFactory, rtcSyncRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectVirtualKeyRepository(repositoryFactory, virtualKeyRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectRestApi(repositoryFactory, restApiProvider.get());
  }

  /**
   * Assigns providers in dependency order. Each DoubleCheck.provider call captures the provider
   * objects passed to it at that moment, so a provider must be assigned before any line that
   * passes it; swapping two dependent lines would hand null to a factory.
   */
  private DaggerEcuComponent(EcuModule ecuModule) {
    this.timeoutProvider = EcuModule_ProvideTimeoutFactory.create(ecuModule);
    this.cacheSizeProvider = EcuModule_ProvideCacheSizeFactory.create(ecuModule);
    this.errorsProvider = EcuModule_ProvideErrorsFactory.create(ecuModule);
    this.httpLogLevelProvider = EcuModule_ProvideHttpLogLevelFactory.create(ecuModule);
    this.certificatePinnerProvider = EcuModule_ProvideCertificatePinnerFactory.create(ecuModule);
    // RestApiImpl combines the three module-independent network helpers with the five module
    // settings. It is built on first get and is the only RestApiImpl in this component.
    this.restApiImplProvider = DoubleCheck.provider(RestApiImpl_Factory.create(netClientConfigProvider,
        netResponseReaderProvider, netErrorMapperProvider, timeoutProvider, cacheSizeProvider, errorsProvider,
        httpLogLevelProvider, certificatePinnerProvider));
    // The module maps RestApiImpl to the RestApi interface, and the DoubleCheck here means the
    // module method's result is taken once and reused.
    this.restApiProvider = DoubleCheck.provider(EcuModule_ProvideRestApiFactory.create(ecuModule, restApiImplProvider));
    this.clientDeviceDataStoreProvider = DoubleCheck.provider(ClientDeviceDataStore_Factory.create(restApiProvider));
    this.clientDeviceDataRepositoryProvider = DoubleCheck.provider(ClientDeviceDataRepository_Factory.create(clientDeviceDataStoreProvider));
    this.repositoryDatabaseProvider = DoubleCheck.provider(EcuModule_ProvideRepositoryDatabaseFactory.create(ecuModule));
    this.ecuCommandCacheImplProvider = DoubleCheck.provider(EcuCommandCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.ecuCommandCacheProvider = DoubleCheck.provider(EcuModule_ProvideEcuCommandCacheFactory.create(ecuModule,
        ecuCommandCacheImplProvider));
    this.ecuCommandPrivateDataMapperProvider = DoubleCheck.provider(EcuCommandPrivateDataMapper_Factory.create());
    // The command data store is the only store that needs three inputs: RestApi, the command cache
    // and the private data mapper.
    this.ecuCommandDataStoreProvider = DoubleCheck.provider(EcuCommandDataStore_Factory.create(restApiProvider,
        ecuCommandCacheProvider, ecuCommandPrivateDataMapperProvider));
    this.ecuCommandDataRepositoryProvider = DoubleCheck.provider(EcuCommandDataRepository_Factory.create(ecuCommandDataStoreProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(EcuModule_ProvideEcuCommandRepositoryFactory.create(ecuModule,
        ecuCommandDataRepositoryProvider));
    this.ecuMessageCacheImplProvider = DoubleCheck.provider(EcuMessageCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.ecuMessageCacheProvider = DoubleCheck.provider(EcuModule_ProvideEcuMessageCacheFactory.create(ecuModule,
        ecuMessageCacheImplProvider));
    // The message and virtual key stores take their cache first and RestApi second, the reverse of
    // the command store's order.
    this.ecuMessageDataStoreProvider = DoubleCheck.provider(EcuMessageDataStore_Factory.create(ecuMessageCacheProvider,
        restApiProvider));
    // The message data repository reuses the response entity mapper that the error mapper also
    // holds.
    this.ecuMessageDataRepositoryProvider = DoubleCheck.provider(EcuMessageDataRepository_Factory.create(ecuMessageDataStoreProvider,
        responseEntityMapperProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(EcuModule_ProvideEcuMessageRepositoryFactory.create(ecuModule,
        ecuMessageDataRepositoryProvider));
    this.rtcSyncDataStoreProvider = DoubleCheck.provider(RtcSyncDataStore_Factory.create(restApiProvider));
    this.rtcSyncDataRepositoryProvider = DoubleCheck.provider(RtcSyncDataRepository_Factory.create(rtcSyncDataStoreProvider));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(EcuModule_ProvideRtcSyncRepositoryFactory.create(ecuModule,
        rtcSyncDataRepositoryProvider));
    this.virtualKeyCacheImplProvider = DoubleCheck.provider(VirtualKeyCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.virtualKeyCacheProvider = DoubleCheck.provider(EcuModule_ProvideVirtualKeyCacheFactory.create(ecuModule,
        virtualKeyCacheImplProvider));
    this.virtualKeyDataStoreProvider = DoubleCheck.provider(VirtualKeyDataStore_Factory.create(virtualKeyCacheProvider,
        restApiProvider));
    this.virtualKeyEntityMapperProvider = DoubleCheck.provider(VirtualKeyEntityMapper_Factory.create());
    this.virtualKeyDetailEntityMapperProvider = DoubleCheck.provider(VirtualKeyDetailEntityMapper_Factory.create());
    // The virtual key repository takes two separate entity mappers alongside its store; both are
    // cached and used nowhere else in this graph.
    this.virtualKeyDataRepositoryProvider = DoubleCheck.provider(VirtualKeyDataRepository_Factory.create(virtualKeyDataStoreProvider,
        virtualKeyEntityMapperProvider, virtualKeyDetailEntityMapperProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(EcuModule_ProvideVirtualKeyRepositoryFactory.create(ecuModule,
        virtualKeyDataRepositoryProvider));
  }

  /**
   * Collects the single required EcuModule before build and holds no other state.
   */
  public static final class Builder {
    private EcuModule ecuModule;

    /**
     * The only public way to create a Builder; the byte is ignored and the call delegates to the
     * private no-argument constructor.
     */
    public Builder(byte b) {
      this();
    }

    public final EcuComponent build() {
      // Throws IllegalStateException if ecuModule was never called, so a component is never built
      // without its module.
      Preconditions.checkBuilderRequirement(ecuModule, EcuModule.class);
      return new DaggerEcuComponent(ecuModule, (byte) 0);
    }

    public final Builder ecuModule(EcuModule ecuModule) {
      // Rejects null at once with NullPointerException, so build only ever sees an unset or
      // non-null module; a second call replaces the first module.
      Objects.requireNonNull(ecuModule);
      this.ecuModule = ecuModule;
      return this;
    }

    private Builder() {
    }
  }
}
