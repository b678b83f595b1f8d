/*
 * Binds an EcuMessagePrivate to Room's delete statement, which removes the ecu_message row whose
 * id equals the message's id; the shared device id, serial number and encoded message are not
 * consulted.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

import com.solraria.kaas.core.EcuMessagePrivate;

final class EcuMessageDeleteAdapter extends EntityDeletionOrUpdateAdapter
{
    public EcuMessageDeleteAdapter(RoomDatabase roomDatabase)
    {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value)
    {
        EcuMessagePrivate message = (EcuMessagePrivate)value;
        statement.bindLong(1, message.getId());
    }

    @Override
    public String createQuery()
    {
        return "DELETE FROM `ecu_message` WHERE `id` = ?";
    }
}
