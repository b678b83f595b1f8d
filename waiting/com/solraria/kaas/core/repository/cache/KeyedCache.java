package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Single-entity lookups signal "not found" through the Single's error, not through null.
 */
public interface KeyedCache extends Parcelable {

    Single<List<VirtualKeyEntity>> loadByKey(String encodedCommand);

    Single<VirtualKeyEntity> loadByKey(String encodedCommand, boolean excludeTempKeys);

    void saveAll(List<VirtualKeyEntity> entities);

    /**
     * Both lists are passed to the DAO together in one call.
     */
    void replaceAll(List<VirtualKeyEntity> entities,
                    List<VirtualKeyEntity> immutableEntities);

    Flowable<List<VirtualKeyEntity>> getAll();

    void put(VirtualKeyEntity virtualKeyEntity);

    void putAll(List<VirtualKeyEntity> entities);

    void clear();
}
