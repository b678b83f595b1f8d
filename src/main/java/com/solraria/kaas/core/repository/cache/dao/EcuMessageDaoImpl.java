/*
 * Implements the EcuMessagePrivate cache on a Room database. Writes go through an insertion
 * adapter, a deletion adapter and a shared clear statement, and each runs inside its own
 * transaction so a failing batch is rolled back as a whole. Reads return RxJava Flowables built
 * with RxRoom: each one holds a pooled query and a Callable that maps the four columns into new
 * message objects, and RxRoom runs that Callable again when the ecu_message table is reported
 * changed. Every path shares the one database passed to the constructor.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EcuMessageDaoImpl implements EcuMessageDao
{
    private final RoomDatabase db;

    private final EntityInsertionAdapter<EcuMessagePrivate> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<EcuMessagePrivate> deletionAdapter;

    private final SharedSQLiteStatement clearStatement;

    public EcuMessageDaoImpl(RoomDatabase roomDatabase)
    {
        db = roomDatabase;
        insertionAdapter = new EcuMessageInsertAdapter(roomDatabase);
        deletionAdapter = new EcuMessageDeleteAdapter(roomDatabase);
        clearStatement = new EcuMessageClearStatement(roomDatabase);
    }

    /**
     * Gives the anonymous Callables below access to the database field; it returns that field
     * unchanged.
     */
    public static RoomDatabase getDatabase(EcuMessageDaoImpl ecuMessageDaoImpl)
    {
        return ecuMessageDaoImpl.db;
    }

    @Override
    public void clear()
    {
        db.assertNotSuspendingTransaction();
        // A free cached DELETE is reused; the release in the finally block returns it whether or
        // not execution threw.
        SupportSQLiteStatement supportSQLiteStatement = clearStatement.acquire();
        RoomDatabase database = db;
        database.beginTransaction();
        try {
            supportSQLiteStatement.executeUpdateDelete();
            database = db;
            // Only after this mark does endTransaction commit the delete; an exception skips the
            // mark and the delete is rolled back.
            database.setTransactionSuccessful();
        } finally {
            database = db;
            database.endTransaction();
            clearStatement.release(supportSQLiteStatement);
        }
    }

    @Override
    public void delete(EcuMessagePrivate... messages)
    {
        RoomDatabase database = db;
        database.assertNotSuspendingTransaction();
        database = db;
        database.beginTransaction();
        try {
            // Deletes run one per message, matched on id alone, all inside this transaction.
            deletionAdapter.handleMultiple(messages);
            database = db;
            database.setTransactionSuccessful();
        } finally {
            database = db;
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getAll()
    {
        // Acquired once per returned Flowable and reused on every re-run of the Callable, so it is
        // not released after each query.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ecu_message", 0);
        // The table list tells Room which table's invalidation triggers a fresh query and a newly
        // emitted list.
        return RxRoom.createFlowable(db, new String[]{"ecu_message"}, new Callable<List<EcuMessagePrivate>>()
        {
            @Override
            public List<EcuMessagePrivate> call() throws Exception
            {
                // Each run opens a new cursor; closing it in finally leaves the shared query
                // usable for the next run.
                Cursor cursor = DBUtil.query(getDatabase(EcuMessageDaoImpl.this), query, false, null);
                try
                {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int sharedDeviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared_device_id");
                    int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial_number");
                    int encodedMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encoded_message");
                    // An empty table emits an empty list rather than nothing.
                    ArrayList<EcuMessagePrivate> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext())
                    {
                        EcuMessagePrivate message = new EcuMessagePrivate();
                        // Columns are read through the indices found above, so their order in the
                        // SELECT does not matter.
                        message.setId(cursor.getLong(idIndex));
                        message.setSharedDeviceId(cursor.getString(sharedDeviceIdIndex));
                        message.setSerialNumber(cursor.getLong(serialNumberIndex));
                        message.setEncodedMessage(cursor.getString(encodedMessageIndex));
                        messages.add(message);
                    }
                    return messages;
                }
                finally
                {
                    cursor.close();
                }
            }

            // The query is kept alive as long as the flowable may re-run it
            @Override
            public final void finalize()
            {
                query.release();
            }
        });
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getAllBySharedDeviceId(String from)
    {
        // The single placeholder is bound now, before the Flowable exists, so every re-run filters
        // on the same value.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ecu_message WHERE shared_device_id = ?", 1);
        // A null id binds NULL, and SQL's = never matches NULL, so the stream emits only empty
        // lists; for example, null gives [] even when some rows hold a null shared_device_id.
        if (from == null)
        {
            query.bindNull(1);
        }
        else
        {
            query.bindString(1, from);
        }
        // This still observes the whole ecu_message table, so changes to other devices' rows also
        // re-run this filtered query.
        return RxRoom.createFlowable(db, new String[]{"ecu_message"}, new Callable<List<EcuMessagePrivate>>()
        {
            @Override
            public List<EcuMessagePrivate> call() throws Exception
            {
                Cursor cursor = DBUtil.query(getDatabase(EcuMessageDaoImpl.this), query, false, null);
                try
                {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int sharedDeviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shared_device_id");
                    int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial_number");
                    int encodedMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encoded_message");
                    // Only rows whose shared_device_id equals the bound value reach this loop.
                    ArrayList<EcuMessagePrivate> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext())
                    {
                        EcuMessagePrivate message = new EcuMessagePrivate();
                        message.setId(cursor.getLong(idIndex));
                        message.setSharedDeviceId(cursor.getString(sharedDeviceIdIndex));
                        message.setSerialNumber(cursor.getLong(serialNumberIndex));
                        message.setEncodedMessage(cursor.getString(encodedMessageIndex));
                        messages.add(message);
                    }
                    return messages;
                }
                finally
                {
                    cursor.close();
                }
            }

            // The query is kept alive as long as the flowable may re-run it
            @Override
            public final void finalize()
            {
                query.release();
            }
        });
    }

    @Override
    public void insert(EcuMessagePrivate... messages)
    {
        RoomDatabase database = db;
        database.assertNotSuspendingTransaction();
        database = db;
        database.beginTransaction();
        try {
            // Each message is bound with all four columns, id included, and the adapter's OR
            // REPLACE replaces any row it conflicts with.
            insertionAdapter.insert(messages);
            database = db;
            database.setTransactionSuccessful();
        } finally {
            database = db;
            database.endTransaction();
        }
    }
}
