/*
 * Implements the EcuCommand cache on a Room database by sending each write through a prepared
 * helper: an insertion adapter, a deletion adapter and a shared clear statement, all built once
 * against the same database in the constructor. Each write runs in its own transaction, which is
 * marked successful only after the statement finishes, so an exception rolls back the whole batch.
 * Reads run a fresh pooled query and map the two columns back into new EcuCommand objects.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import java.util.ArrayList;
import java.util.List;

public final class EcuCommandDaoImpl implements EcuCommandDao
{
    private final RoomDatabase db;

    private final EntityInsertionAdapter<EcuCommand> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<EcuCommand> deletionAdapter;

    private final SharedSQLiteStatement clearStatement;

    public EcuCommandDaoImpl(RoomDatabase roomDatabase)
    {
        db = roomDatabase;
        insertionAdapter = new EcuCommandInsertAdapter(roomDatabase);
        deletionAdapter = new EcuCommandDeleteAdapter(roomDatabase);
        clearStatement = new EcuCommandClearStatement(roomDatabase);
    }

    @Override
    public void clear()
    {
        // Room's check runs before the statement is acquired, so a rejected call leaves nothing to
        // release.
        db.assertNotSuspendingTransaction();
        // acquire hands out the cached compiled statement when it is free, so repeated clears
        // reuse one compiled DELETE; the release in the finally block makes it available again.
        SupportSQLiteStatement acquire = clearStatement.acquire();
        RoomDatabase database = db;
        database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            database = db;
            // Without this mark, endTransaction rolls the delete back.
            database.setTransactionSuccessful();
        } finally {
            database = db;
            database.endTransaction();
            clearStatement.release(acquire);
        }
    }

    @Override
    public void insert(EcuCommand... ecuCommandArr)
    {
        RoomDatabase database = db;
        database.assertNotSuspendingTransaction();
        database = db;
        database.beginTransaction();
        try {
            // Each element is bound and executed in turn inside the one transaction; if any of
            // them fails, earlier rows from the same call are rolled back too.
            insertionAdapter.insert(ecuCommandArr);
            database = db;
            database.setTransactionSuccessful();
        } finally {
            database = db;
            database.endTransaction();
        }
    }

    @Override
    public List<EcuCommand> getAll()
    {
        // Zero bound arguments; the query comes from Room's pool and must go back through release,
        // which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ecu_command", 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Columns are looked up by name, so a schema missing either column throws here rather
            // than returning partly filled objects.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "shared_device_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "encoded_command");
            // Sized to the row count; an empty table yields an empty list, never null.
            ArrayList<EcuCommand> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EcuCommand ecuCommand = new EcuCommand();
                ecuCommand.setSharedDeviceId(cursor.getString(columnIndexOrThrow));
                ecuCommand.setEncodedCommand(cursor.getString(columnIndexOrThrow2));
                arrayList.add(ecuCommand);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void delete(EcuCommand... ecuCommandArr)
    {
        RoomDatabase database = db;
        database.assertNotSuspendingTransaction();
        database = db;
        database.beginTransaction();
        try {
            // handleMultiple binds and executes the DELETE once per element; an element that
            // matches no row is passed over without error.
            deletionAdapter.handleMultiple(ecuCommandArr);
            database = db;
            database.setTransactionSuccessful();
        } finally {
            database = db;
            database.endTransaction();
        }
    }
}
