/*
 * Implements SharedDeviceCache over a SharedDeviceDao from the injected or the global
 * RepositoryDatabase. getAll defers its query by wrapping a CacheReadWriteTask in
 * SingleFromCallable, so the DAO runs at each subscription. Writes pass the varargs arrays
 * straight to the DAO. Parceling writes nothing, and CREATOR rebuilds an instance over the global
 * database.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.SharedDeviceDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.SharedDeviceEntity;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class SharedDeviceCacheImpl implements SharedDeviceCache {
    public static final Creator<SharedDeviceCacheImpl> CREATOR = new Creator<SharedDeviceCacheImpl>() {
        @Override
        public SharedDeviceCacheImpl createFromParcel(Parcel in) {
            return new SharedDeviceCacheImpl();
        }

        @Override
        public SharedDeviceCacheImpl[] newArray(int size) {
            return new SharedDeviceCacheImpl[size];
        }
    };
    private final SharedDeviceDao dao;

    @Inject
    public SharedDeviceCacheImpl(RepositoryDatabase database) {
        this.dao = database.sharedDeviceDao();
    }

    public SharedDeviceCacheImpl() {
        this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().sharedDeviceDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<List<SharedDeviceEntity>> getAll() {
        // The task's kind 0 branch calls getAll() on this DAO when the Single is subscribed; the
        // returned list becomes the Single's value, and an exception from the query becomes its
        // error.
        return new SingleFromCallable<>(new CacheReadWriteTask(this.dao));
    }

    @Override
    public void clear() {
        this.dao.deleteAll();
    }

    @Override
    public void insert(SharedDeviceEntity... virtualKeys) {
        // Called with no arguments, an empty array reaches the DAO.
        this.dao.insert(virtualKeys);
    }

    @Override
    public void delete(SharedDeviceEntity... virtualKeys) {
        this.dao.delete(virtualKeys);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
