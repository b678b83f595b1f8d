package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.CachedRecord;

import io.reactivex.Flowable;

import java.util.List;

public abstract class EcuCommandDaoBase
{
    public abstract void clear();

    public abstract void delete(CachedRecord... records);

    public abstract CachedRecord findOne(String key, boolean flag);

    public abstract List<CachedRecord> getAllBySharedDeviceId(String sharedDeviceId);

    public abstract void insert(CachedRecord... records);

    public abstract Flowable<List<CachedRecord>> observeAll();

    /**
     * Deletes run before inserts, so a record in both lists ends up present. A null list skips its
     * step, and an empty list passes an empty array.
     */
    public void upsert(List<CachedRecord> elementsToRemove, List<CachedRecord> elementsToAdd)
{    if (elementsToRemove != null) {
        delete(elementsToRemove.toArray(new CachedRecord[elementsToRemove.size()]));
    }
    if (elementsToAdd != null)
    {
        insert(elementsToAdd.toArray(new CachedRecord[elementsToAdd.size()]));
    }
}

    public abstract void update(CachedRecord... records);
}
