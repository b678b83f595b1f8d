package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Thin adapter over EcuCommandDao; reads return the DAO's Flowables, writes block the caller.
 */
@Singleton
public final class EcuCommandCacheImpl implements EcuCommandCache {
    /**
     * Unparcelling creates a fresh instance bound to the process-wide database.
     */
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
    private final EcuCommandDao dao;

    @Inject
    public EcuCommandCacheImpl(RepositoryDatabase database) {
        this.dao = database.ecuCommandDao();
    }

    public EcuCommandCacheImpl() {
        this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Flowable<List<EcuCommandEntity>> loadByKey(String encodedCommand) {
        // Returned as is, so its emissions follow the DAO's stream.
        return this.dao.findByKey(encodedCommand);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void insert(List<EcuCommandEntity> ecuCommandList) {
        // An empty list becomes an empty array and is still passed to the DAO.
        this.dao.insert(ecuCommandList.toArray(new EcuCommandEntity[ecuCommandList.size()]));
    }

    @Override
    public void clear() {
        this.dao.deleteAll();
    }

    @Override
    public Flowable<List<EcuCommandEntity>> getAll() {
        return this.dao.getAll();
    }

    @Override
    public void replaceAll(List<EcuCommandEntity> ecuCommandList) {
        // Both lists go to the DAO in one call, which does the replacement.
        EcuCommandEntity[] ecuCommandsArray = ecuCommandList.toArray(new EcuCommandEntity[ecuCommandList.size()]);
        this.dao.replaceAll(ecuCommandsArray);
    }
}
