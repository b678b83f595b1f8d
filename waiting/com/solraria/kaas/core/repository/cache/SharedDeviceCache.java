/*
 * Contract for a Parcelable store of SharedDeviceEntity rows: getAll as a Single, varargs insert
 * and delete, and clear.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.SharedDeviceEntity;

import io.reactivex.Single;

import java.util.List;

public interface SharedDeviceCache extends Parcelable {

    Single<List<SharedDeviceEntity>> getAll();

    void insert(SharedDeviceEntity... sharedDevices);

    void clear();

    void delete(SharedDeviceEntity... sharedDevices);

}
