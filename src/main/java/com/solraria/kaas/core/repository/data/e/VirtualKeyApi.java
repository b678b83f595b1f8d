/*
 * Declares the virtual key operations. It offers a Flowable for observing the key list and Singles
 * for fetching all keys or one device's keys. Create, update and revoke each take a typed JSON
 * request. There is also a bulk save and a clear that returns nothing.
 */
package com.solraria.kaas.core.repository.data.e;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeyApi {

    void clearVirtualKeys();

    Flowable<List<VirtualKeyPrivate>> observeVirtualKeys();

    Single<List<VirtualKeyPrivate>> getVirtualKeys();

    Single<List<VirtualKeyPrivate>> getVirtualKeysForDevice(String deviceId);

    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);

    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

    /**
     * Revoke is the only operation here that answers with a dedicated response type instead of key
     * data.
     */
    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

    /**
     * Takes a custom key id and the wanted enabled flag, and yields a single VirtualKeyPrivate.
     */
    Single<VirtualKeyPrivate> updateVirtualKeyState(String customKeyId, boolean enabled);

    Single<List<VirtualKeyPrivate>> saveVirtualKeys(List<VirtualKeyPrivate> virtualKeys);
}
