/*
 * Abstract store of cached virtual keys whose subclass supplies the queries and the delete, insert
 * and update calls; applyChanges builds one delete and one insert from two lists, skipping either
 * list when it is null.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;

import java.util.List;

public abstract class VirtualKeyDao
{
    public abstract void deleteAll();

    public abstract void delete(VirtualKeyPrivate... records);

    public abstract VirtualKeyPrivate findByIdAndOnlineFlag(String key, boolean flag);

    public abstract List<VirtualKeyPrivate> findById(String sharedDeviceId);

    public abstract void insert(VirtualKeyPrivate... records);

    public abstract Flowable<List<VirtualKeyPrivate>> getAll();

    public void applyChanges(List<VirtualKeyPrivate> elementsToRemove, List<VirtualKeyPrivate> elementsToAdd)
{    if (elementsToRemove != null) {
        // Removals run before additions, so a record in both lists is deleted first and then
        // inserted again.
        delete(elementsToRemove.toArray(new VirtualKeyPrivate[elementsToRemove.size()]));
    }
    if (elementsToAdd != null)
    {
        insert(elementsToAdd.toArray(new VirtualKeyPrivate[elementsToAdd.size()]));
    }
}

    public abstract void update(VirtualKeyPrivate... records);
}
