/*
 * A Parcelable contract for the user's virtual keys: Flowables for the key lists that are observed
 * over time, and Singles for one-shot lookups and for the create, update, revoke, refresh and
 * bulk-update calls.
 */
package com.solraria.kaas.core.repository;

import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The user's virtual keys: created, updated and revoked at the backend, cached locally.
 */
public interface VirtualKeyRepository extends Parcelable {

    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest createVirtualKeyJsonRequest);

    void evictAll();

    Flowable<List<VirtualKeyPrivate>> getLocalVirtualKeys();

    /**
     * Overloaded by parameter list: this form takes a device id and answers a list, while the
     * two-argument form takes a key id plus the online flag and answers a single key.
     */
    Single<List<VirtualKeyPrivate>> getVirtualKey(String deviceId);

    Flowable<List<VirtualKeyPrivate>> getVirtualKeys();

    Single<List<VirtualKeyPrivate>> refreshVirtualKeys();

    Single<VirtualKeyPrivate> getVirtualKey(String virtualKeyId, boolean flagClientDevicePublicKeyOnline);

    /**
     * Answers the repository's own VirtualKeyRevocationResult, whose only constant is SUCCESSFUL,
     * rather than a network response type.
     */
    Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest revokeVirtualKeyJsonRequest);

    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest updateVirtualKeyJsonRequest);

    Single<List<VirtualKeyPrivate>> updateVirtualKeys(List<VirtualKeyPrivate> virtualKeys);
}
