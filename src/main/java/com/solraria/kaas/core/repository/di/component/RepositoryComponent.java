/*
 * Builds the repository object graph by hand. configure turns its arguments into a
 * RepositoryModule and wraps each binding in a memoizing DoubleCheck provider. It chains those
 * providers so that the database and the REST API feed the caches and data repositories. It then
 * stores a RepositoryFactoryMembersInjector over the five repository providers and the REST API.
 * configure must run before getRepositoryFactoryMembersInjector, which returns null until then.
 * Each call builds a fresh graph, so nothing made under an earlier call is shared with a later
 * one.
 */
package com.solraria.kaas.core.repository.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactoryMembersInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.EcuCommandStore;
import com.solraria.kaas.core.repository.cache.KeyedCache;
import com.solraria.kaas.core.repository.cache.KeyedCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.e.EcuCommandHolder;
import com.solraria.kaas.core.repository.data.e.EcuMessageHolderFactory;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterFactoryProvider;
import com.solraria.kaas.core.repository.data.source.RtcSyncServiceFactoryProvider;
import com.solraria.kaas.core.repository.data.source.VirtualKeyRepositoryFactoryProvider;
import com.solraria.kaas.core.repository.di.internal.module.CacheEcuCommandFactory;
import com.solraria.kaas.core.repository.di.internal.module.CacheIdFactory;
import com.solraria.kaas.core.repository.di.internal.module.CacheRepositoryFactory;
import com.solraria.kaas.core.repository.di.internal.module.CertificatePinnerFactory;
import com.solraria.kaas.core.repository.di.internal.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.di.internal.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.di.internal.module.ErrorListFactory;
import com.solraria.kaas.core.repository.di.internal.module.LogLevelFactory;
import com.solraria.kaas.core.repository.di.internal.module.RepositoryDatabaseFactory;
import com.solraria.kaas.core.repository.di.internal.module.RepositoryModule;
import com.solraria.kaas.core.repository.di.internal.module.RestApiFactory;
import com.solraria.kaas.core.repository.di.internal.module.RetryNumberFactory;
import com.solraria.kaas.core.repository.di.internal.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.di.internal.module.TimeoutCallFactory;
import com.solraria.kaas.core.repository.di.internal.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapperFactory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImplFactory;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapperProvider;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapperFactory;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapperProvider;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

/**
 * The repository layer's graph, wired by hand from RepositoryModule and its providers (the place of
 * the generated component): RepositoryFactory.init configures it once and injects its fields through
 * the members injector. The module's @Singleton bindings are held once per graph.
 */
public final class RepositoryComponent {

    /**
     * The only state; it is replaced on every configure call, and synchronized on configure does
     * not cover the unsynchronized getter.
     */
    private static RepositoryFactoryMembersInjector membersInjector;

    private RepositoryComponent() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void configure(Context context, HttpLogLevel logLevel, int retryNumber,
                                              Throwable[] errors, long timeoutCall, CertificatePinner certificatePinner) {
        // Every configuration value reaches the graph only through this module, which the
        // factories below read.
        RepositoryModule module = new RepositoryModule(context, logLevel, retryNumber, errors, timeoutCall, certificatePinner);
        // DoubleCheck.provider defers the wrapped get until first use and then returns that same
        // instance, so the whole graph shares one database.
        Provider<RepositoryDatabase> database = DoubleCheck.provider(RepositoryDatabaseFactory.create(module));
        // One REST API serves every repository below and is also handed to the injector directly;
        // its timeout, retry count, error list, log level and pinner all come from the module.
        Provider<RestApi> restApi = DoubleCheck.provider(RestApiFactory.create(module, RestApiImplFactory.create(
                VirtualKeyMapperProvider.getInstance(), EcuMessageMapperProvider.getInstance(),
                RtcSyncMapperFactory.create(EcuMessageMapperProvider.getInstance(), EcuCommandEntityMapper::new),
                TimeoutCallFactory.create(module), RetryNumberFactory.create(module), ErrorListFactory.create(module),
                LogLevelFactory.create(module), CertificatePinnerFactory.create(module))));

        // The keyed cache and the REST API together back the virtual-key data stores, which
        // VirtualKeyRepositoryFactoryProvider chooses between.
        Provider<KeyedCache> keyedCache = DoubleCheck.provider(CacheIdFactory.create(module, KeyedCacheImpl_Factory.create(database)));
        // The mapper constructor references are not memoized here, so each get on them builds a
        // new mapper despite their @Singleton annotation.
        Provider<VirtualKeyRepository> virtualKeyRepository = DoubleCheck.provider(VirtualKeyRepositoryFactory.create(module,
                VirtualKeyDataRepositoryFactory.create(VirtualKeyRepositoryFactoryProvider.create(keyedCache, restApi),
                        VirtualKeyEntityDataMapper::new, VirtualKeyPrivateDataMapper::new)));

        // The lambda stands in for an EcuCommandStore factory; it calls database.get(), so the
        // store uses the memoized database rather than RepositoryDatabaseInstance.
        Provider<EcuCommandStore> ecuCommandStore = DoubleCheck.provider(CacheRepositoryFactory.create(module,
                () -> new EcuCommandStore(database.get())));
        // The command repository reads through ecuCommandStore, a different object from the
        // EcuCommandCache that the message repository uses below.
        Provider<EcuCommandRepository> ecuCommandRepository = DoubleCheck.provider(EcuCommandRepositoryFactory.create(module,
                EcuCommandDataRepositoryFactory.create(DoubleCheck.provider(EcuMessageHolderFactory.create(restApi, ecuCommandStore,
                        EcuCommandPrivateDataMapperFactory.create())))));

        // A second cache over the same database, this one for ECU messages.
        Provider<EcuCommandCache> ecuCommandCache = DoubleCheck.provider(CacheEcuCommandFactory.create(module,
                EcuCommandCacheImpl_Factory.create(database)));
        // The EcuCommandHolder lambda resolves the cache and the REST API only on its first get,
        // and the outer DoubleCheck keeps that holder for later calls.
        Provider<EcuMessageRepository> ecuMessageRepository = DoubleCheck.provider(EcuMessageRepositoryFactory.create(module,
                EcuMessageDataRepositoryFactory.create(DoubleCheck.provider(() -> new EcuCommandHolder(ecuCommandCache.get(), restApi.get())),
                        EcuMessageEntityDataMapper::new)));

        // RTC sync and client-device updates reach only the REST API, with no cache in between.
        Provider<RtcSyncRepository> rtcSyncRepository = DoubleCheck.provider(RtcSyncRepositoryFactory.create(module,
                RtcSyncDataRepositoryFactory.create(RtcSyncServiceFactoryProvider.create(restApi))));
        Provider<ClientDeviceDataRepository> clientDeviceRepository = DoubleCheck.provider(
                ClientDeviceDataRepositoryFactory.create(ClientDeviceUpdaterFactoryProvider.create(restApi)));

        // The argument order must match the injector's constructor, since the provider types alone
        // are what tell the arguments apart.
        membersInjector = new RepositoryFactoryMembersInjector(clientDeviceRepository, ecuCommandRepository,
                ecuMessageRepository, rtcSyncRepository, virtualKeyRepository, restApi);
    }

    /**
     * Returns null if configure has not run yet.
     */
    public static RepositoryFactoryMembersInjector getRepositoryFactoryMembersInjector() {
        return membersInjector;
    }
}
