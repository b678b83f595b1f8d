/*
 * Turns EcuMessagePrivate objects into rows of ecu_message for EcuMessageDaoImpl.insert, which
 * runs the statement once per message inside a transaction. OR REPLACE makes a row that conflicts
 * on a key overwrite the stored one instead of aborting the batch.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

import com.solraria.kaas.core.EcuMessagePrivate;

/**
 * Binds one EcuMessagePrivate to the four placeholders in column order: id, shared_device_id,
 * serial_number, encoded_message.
 */
final class EcuMessageInsertAdapter extends EntityInsertionAdapter
{
    public EcuMessageInsertAdapter(RoomDatabase roomDatabase)
    {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value)
    {
        EcuMessagePrivate message = (EcuMessagePrivate)value;
        // The id and serial number are bound as longs with no null check; the two string fields
        // fall back to SQL NULL when absent.
        statement.bindLong(1, message.getId());
        if (message.getSharedDeviceId() == null)
        {
            statement.bindNull(2);
        }
        else
        {
            statement.bindString(2, message.getSharedDeviceId());
        }
        statement.bindLong(3, message.getSerialNumber());
        if (message.getEncodedMessage() == null)
        {
            statement.bindNull(4);
        }
        else
        {
            statement.bindString(4, message.getEncodedMessage());
        }
    }

    @Override
    public String createQuery()
    {
        return "INSERT OR REPLACE INTO `ecu_message` (`id`,`shared_device_id`,`serial_number`,`encoded_message`) VALUES (?,?,?,?)";
    }
}
