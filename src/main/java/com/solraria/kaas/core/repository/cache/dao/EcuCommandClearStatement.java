/*
 * Supplies Room with a reusable DELETE statement that empties the ecu_command table;
 * EcuCommandDaoImpl acquires it for its clear call.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuCommandClearStatement extends SharedSQLiteStatement
{
    public EcuCommandClearStatement(RoomDatabase roomDatabase)
    {
        super(roomDatabase);
    }

    @Override
    public String createQuery()
    {
        return "DELETE FROM ecu_command";
    }
}
