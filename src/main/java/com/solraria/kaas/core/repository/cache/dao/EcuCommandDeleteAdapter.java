/*
 * Binds an EcuCommand to Room's delete statement, so a row is removed only when both its shared
 * device id and its encoded command equal the object's. The two getters fill placeholders 1 and 2
 * in the order the WHERE clause names the columns.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

final class EcuCommandDeleteAdapter extends EntityDeletionOrUpdateAdapter
{
    public EcuCommandDeleteAdapter(RoomDatabase roomDatabase)
    {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value)
    {
        EcuCommand ecuCommand = (EcuCommand)value;
        // A null field binds NULL, and SQL's = never matches NULL, so such an object deletes no
        // row.
        if (ecuCommand.getSharedDeviceId() == null)
        {
            statement.bindNull(1);
        }
        else
        {
            statement.bindString(1, ecuCommand.getSharedDeviceId());
        }
        if (ecuCommand.getEncodedCommand() == null)
        {
            statement.bindNull(2);
        }
        else
        {
            statement.bindString(2, ecuCommand.getEncodedCommand());
        }
    }

    @Override
    public String createQuery()
    {
        return "DELETE FROM `ecu_command` WHERE `shared_device_id` = ? AND `encoded_command` = ?";
    }
}
