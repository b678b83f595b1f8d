/*
 * Forwards client device update requests to an updater obtained from an injected factory and
 * returns its Single of the outcome as is. The class is a singleton under injection and holds only
 * the factory, so it keeps no per-request state.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterFactory;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Repository for updating client device data.
 */
@Singleton
public class ClientDeviceDataRepository implements ClientDeviceRepository {

    private final ClientDeviceUpdaterFactory clientDeviceDataStoreFactory;

    /**
     * Constructs a {@link ClientDeviceRepository}.
     *
     * @param clientDeviceDataStoreFactory A factory to construct different data source
     *                                       implementations.
     */
    @Inject
    public ClientDeviceDataRepository(final ClientDeviceUpdaterFactory clientDeviceDataStoreFactory) {
        this.clientDeviceDataStoreFactory = clientDeviceDataStoreFactory;
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // The factory is asked for an updater on each call, and the request reaches it unchanged.
        return clientDeviceDataStoreFactory.createUpdater().updateClientDevice(request);
    }
}
