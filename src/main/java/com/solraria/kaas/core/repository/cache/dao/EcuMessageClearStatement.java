/*
 * Supplies Room with a reusable DELETE statement that empties the ecu_message table;
 * EcuMessageDaoImpl acquires it for its clear call.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuMessageClearStatement extends SharedSQLiteStatement
{
    public EcuMessageClearStatement(RoomDatabase roomDatabase)
    {
        super(roomDatabase);
    }

    @Override
    public String createQuery()
    {
        return "DELETE FROM ecu_message";
    }
}
