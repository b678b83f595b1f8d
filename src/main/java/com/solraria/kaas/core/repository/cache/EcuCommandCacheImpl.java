/*
 * Implements EcuCommandCache by forwarding each call to an EcuMessageDao. The DAO is obtained
 * once, in the constructor, from a RepositoryDatabase that is either injected or taken from the
 * RepositoryDatabaseInstance singleton. Reads return the DAO's Flowables unchanged, and writes
 * turn lists into arrays for the DAO. Parceling carries no state, so CREATOR rebuilds an instance
 * over the global database.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class EcuCommandCacheImpl implements EcuCommandCache {
    public static final Creator<EcuCommandCacheImpl> CREATOR = new Creator<EcuCommandCacheImpl>() {
        @Override
        public EcuCommandCacheImpl createFromParcel(Parcel in) {
            return new EcuCommandCacheImpl();
        }

        @Override
        public EcuCommandCacheImpl[] newArray(int size) {
            return new EcuCommandCacheImpl[size];
        }
    };
    private final EcuMessageDao dao;

    @Inject
    public EcuCommandCacheImpl(RepositoryDatabase database) {
        this.dao = database.ecuMessageDao();
    }

    /**
     * Used by CREATOR; it binds to whatever database RepositoryDatabaseInstance returns when the
     * instance is built.
     */
    public EcuCommandCacheImpl() {
        this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuMessageDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> loadEcuCommands(String sharedDeviceId) {
        return this.dao.getAllBySharedDeviceId(sharedDeviceId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void saveEcuCommands(List<EcuMessagePrivate> ecuCommandList) {
        // toArray with a presized array matches the DAO's array-taking insert; an empty list
        // passes an empty array, and a null list throws NullPointerException.
        this.dao.insert(ecuCommandList.toArray(new EcuMessagePrivate[ecuCommandList.size()]));
    }

    @Override
    public void clear() {
        this.dao.clear();
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> observeAllEcuCommands() {
        return this.dao.getAll();
    }

    @Override
    public void deleteEcuCommands(List<EcuMessagePrivate> ecuCommandList) {
        // Same list-to-array conversion as saveEcuCommands, here for the DAO's delete.
        EcuMessagePrivate[] ecuCommandsArray = ecuCommandList.toArray(new EcuMessagePrivate[ecuCommandList.size()]);
        this.dao.delete(ecuCommandsArray);
    }
}
