package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuMessage;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Access to ecu_message rows. Reads are streams, and writes accept any number of messages.
 */
public interface EcuMessageDao
{
    void clear();

    void delete(EcuMessage... messages);

    Flowable<List<EcuMessage>> getAll();

    Flowable<List<EcuMessage>> getAllBySharedDeviceId(String sharedDeviceId);

    void insert(EcuMessage... messages);
}
