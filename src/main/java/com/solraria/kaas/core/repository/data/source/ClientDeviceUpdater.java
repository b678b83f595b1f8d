/*
 * Contract for sending a client device update request, with the outcome reported through a Boolean
 * Single.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

public interface ClientDeviceUpdater {
  Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
