package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

/**
 * Tells the backend about this phone (its push token).
 */
public interface ClientDeviceRepository {

    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
