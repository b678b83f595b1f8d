/*
 * Fills the repository and REST API fields of the RepositoryFactory singleton. It holds one
 * javax.inject Provider per field and, in injectMembers, asks each provider for a value and
 * assigns it straight to the matching public field. RepositoryFactory.init calls injectMembers on
 * itself once, inside its synchronized first-time branch. Until then, each RepositoryFactory
 * getter finds its field null and throws IllegalStateException. The static inject methods each set
 * one field and can also be called on their own.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Provider;

/**
 * <p>Injects the repositories into {@link RepositoryFactory}.</p>
 */
public final class RepositoryFactoryMembersInjector {

    /**
     * One provider per RepositoryFactory field. Each one is only asked for a value when
     * injectMembers runs, not when it is passed to the constructor.
     */
    private Provider<ClientDeviceDataRepository> clientDeviceRepositoryProvider;
    private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
    private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
    private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
    private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;
    private Provider<RestApi> restApiProvider;

    /**
     * Takes the graph's providers; RepositoryComponent builds them from RepositoryModule.
     */
    public RepositoryFactoryMembersInjector(Provider<ClientDeviceDataRepository> clientDeviceRepositoryProvider,
                                            Provider<EcuCommandRepository> ecuCommandRepositoryProvider,
                                            Provider<EcuMessageRepository> ecuMessageRepositoryProvider,
                                            Provider<RtcSyncRepository> rtcSyncRepositoryProvider,
                                            Provider<VirtualKeyRepository> virtualKeyRepositoryProvider,
                                            Provider<RestApi> restApiProvider) {
        this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
        this.ecuCommandRepositoryProvider = ecuCommandRepositoryProvider;
        this.ecuMessageRepositoryProvider = ecuMessageRepositoryProvider;
        this.rtcSyncRepositoryProvider = rtcSyncRepositoryProvider;
        this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
        this.restApiProvider = restApiProvider;
    }

    /**
     * Each static inject method assigns one public field of the given factory, with no null check
     * and no check for a value already present, so a later call replaces the earlier value.
     */
    public static void injectClientDeviceRepository(RepositoryFactory instance, ClientDeviceDataRepository clientDeviceRepository) {
        instance.clientDeviceRepository = clientDeviceRepository;
    }

    public static void injectEcuCommandRepository(RepositoryFactory instance, EcuCommandRepository ecuCommandRepository) {
        instance.ecuCommandRepository = ecuCommandRepository;
    }

    public static void injectEcuMessageRepository(RepositoryFactory instance, EcuMessageRepository ecuMessageRepository) {
        instance.ecuMessageRepository = ecuMessageRepository;
    }

    public static void injectRtcSyncRepository(RepositoryFactory instance, RtcSyncRepository rtcSyncRepository) {
        instance.rtcSyncRepository = rtcSyncRepository;
    }

    public static void injectVirtualKeyRepository(RepositoryFactory instance, VirtualKeyRepository virtualKeyRepository) {
        instance.virtualKeyRepository = virtualKeyRepository;
    }

    public static void injectRestApi(RepositoryFactory instance, RestApi restApi) {
        instance.restApi = restApi;
    }

    /**
     * Takes Object and casts it to RepositoryFactory, so any other target throws
     * ClassCastException before any field is set. The six fields are then filled one after
     * another.
     */
    public final void injectMembers(Object target) {
        RepositoryFactory instance = (RepositoryFactory) target;
        // Each get result is assigned as returned. A null from a provider leaves that field null,
        // and its RepositoryFactory getter keeps throwing IllegalStateException.
        injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
        injectEcuCommandRepository(instance, ecuCommandRepositoryProvider.get());
        injectEcuMessageRepository(instance, ecuMessageRepositoryProvider.get());
        injectRtcSyncRepository(instance, rtcSyncRepositoryProvider.get());
        injectVirtualKeyRepository(instance, virtualKeyRepositoryProvider.get());
        injectRestApi(instance, restApiProvider.get());
    }
}
