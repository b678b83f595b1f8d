/*
 * Declares the calls a virtual-key data store answers: plain loads and observation of the key
 * list, a per-client-device load, single-key load by id and online flag, create, update, revoke,
 * and writing a given list into the cache. It works in raw network types where the core repository
 * uses its own.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * One virtual-key data store, local (CachedVirtualKeyRepository) or cloud
 * (NetworkVirtualKeyRepository); VirtualKeyDataRepository picks one per call through
 * VirtualKeyRepositoryFactory. Each implementation throws UnsupportedOperationException for what its
 * side cannot do.
 */
public interface VirtualKeyRepository {

    Single<List<VirtualKeyPrivate>> loadVirtualKeys();

    void clearVirtualKeys();

    Flowable<List<VirtualKeyPrivate>> observeVirtualKeys();

    Single<List<VirtualKeyPrivate>> loadVirtualKeysFor(String clientDeviceId);

    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);

    Single<VirtualKeyPrivate> loadVirtualKey(String id, boolean flagClientDevicePublicKeyOnline);

    /**
     * Answers the raw RevokeVirtualKeyJsonResponse; mapping it to a VirtualKeyRevocationResult is
     * left to the caller.
     */
    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

    /**
     * Takes the keys to store and answers them back as a list once they are cached.
     */
    Single<List<VirtualKeyPrivate>> cacheVirtualKeys(List<VirtualKeyPrivate> virtualKeys);
}
