/*
 * Declares the cache operations on EcuMessagePrivate rows: wipe all, delete or insert given
 * messages, and read either all messages or one shared device's messages as Flowable streams.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuMessageDao
{
    void clear();

    void delete(EcuMessagePrivate... messages);

    Flowable<List<EcuMessagePrivate>> getAll();

    Flowable<List<EcuMessagePrivate>> getAllBySharedDeviceId(String sharedDeviceId);

    void insert(EcuMessagePrivate... messages);
}
