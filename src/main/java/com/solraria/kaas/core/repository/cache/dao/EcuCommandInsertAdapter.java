/*
 * Binds the two fields of an EcuCommand to Room's insert statement for the ecu_command table;
 * EcuCommandDaoImpl.insert uses it once per element. With OR REPLACE, a row that conflicts with an
 * existing key overwrites that row instead of failing.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

final class EcuCommandInsertAdapter extends EntityInsertionAdapter
{
    public EcuCommandInsertAdapter(RoomDatabase roomDatabase)
    {
        super(roomDatabase);
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value)
    {
        EcuCommand ecuCommand = (EcuCommand)value;
        // Null fields are stored as SQL NULL rather than throwing, with placeholder 1 kept for the
        // shared device id and 2 for the encoded command.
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
        return "INSERT OR REPLACE INTO `ecu_command` (`shared_device_id`,`encoded_command`) VALUES (?,?)";
    }
}
