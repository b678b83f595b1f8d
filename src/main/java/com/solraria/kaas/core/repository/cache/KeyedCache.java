/*
 * Contract for a Parcelable store of VirtualKeyPrivate entries: id lookups return Singles, getAll
 * returns a Flowable, and the rest add, replace or clear entries.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface KeyedCache extends Parcelable {

    Single<List<VirtualKeyPrivate>> loadByKey(String id);

    Single<VirtualKeyPrivate> loadByKey(String id, boolean flagClientDevicePublicKeyOnline);

    void saveAll(List<VirtualKeyPrivate> entities);

    /**
     * KeyedCacheImpl passes both lists to one DAO call.
     */
    void replaceAll(List<VirtualKeyPrivate> entities,
                    List<VirtualKeyPrivate> immutableEntities);

    Flowable<List<VirtualKeyPrivate>> getAll();

    void put(VirtualKeyPrivate virtualKeyEntity);

    void putAll(List<VirtualKeyPrivate> entities);

    void clear();
}
