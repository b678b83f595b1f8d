/*
 * Maps VirtualKeyPrivate objects to and from rows of the virtual_key SQLite table through Room's
 * runtime helpers. The constructor prepares one insert, one delete, one update and one delete-all
 * statement, and the blocking write methods reuse them. One DateConverter is shared by every bind
 * and read step; it turns DateTime fields into nullable Long columns and back. Reads come in three
 * forms: a Flowable that re-runs SELECT * whenever Room reports a change to virtual_key, a
 * blocking lookup by id that returns a list, and a blocking lookup by id and online flag that
 * returns one object or null. applyChanges wraps the superclass's logic in a single transaction,
 * so its writes commit or roll back together.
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

import com.solraria.kaas.core.repository.cache.database.DateConverter;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;

import java.util.ArrayList;
import org.joda.time.DateTime;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes VirtualKeyPrivate rows in the virtual_key table. Delete and update identify a
 * row by id together with flag_client_device_public_key_online, so one id can appear as two rows
 * that differ only in that flag. Every write method blocks the calling thread and runs inside its
 * own transaction.
 */
public final class VirtualKeyDaoImpl extends VirtualKeyDao {
    /**
     * Runs every query and owns the transactions that wrap each write. Its invalidation tracker
     * also drives re-emission in getAll.
     */
    private final RoomDatabase database;
    /**
     * A single instance used for all date conversions. The anonymous adapter classes reach it
     * through this field at bind time, not at construction.
     */
    private final DateConverter converter;
    /**
     * Prepared once for the life of the DAO. For each object passed to insert, it binds that
     * object's 19 fields and executes INSERT OR REPLACE.
     */
    private final EntityInsertionAdapter<VirtualKeyPrivate> insertionAdapter;
    /**
     * Binds only the id and the online flag, because the DELETE's WHERE clause names only those
     * two columns. Every other field of the passed object is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<VirtualKeyPrivate> deleteAdapter;
    /**
     * Binds 21 parameters: 19 for the SET list, followed by two more for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<VirtualKeyPrivate> updateAdapter;
    /**
     * A parameterless statement that Room compiles lazily and reuses across deleteAll calls
     * through acquire and release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only wires the adapters to the database. No SQL runs here, and each statement is compiled
     * the first time it is acquired.
     */
    public VirtualKeyDaoImpl(final RoomDatabase __db) {
        this.converter = new DateConverter();
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<VirtualKeyPrivate>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,final VirtualKeyPrivate value) {
                // Each nullable String is bound as SQL NULL when it is null, because bindString
                // does not accept a null value. A null id therefore becomes a NULL id column.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getSharedDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getSharedDeviceId());
                }
                if (value.getBluetoothName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getBluetoothName());
                }
                // These three fields are primitive longs, so they are bound directly with no null
                // branch and can never be stored as NULL.
                statement.bindLong(4, value.getEcuMessageVersion());
                statement.bindLong(5, value.getVirtualKeyVersion());
                statement.bindLong(6, value.getSerialNumber());
                // The four date columns all follow the same pattern: a DateTime goes to the
                // converter, and a null Long result becomes NULL at its position, 7 through 10.
                final DateTime _tmpValidityStartDate = value.getValidityStartDate();
                // Dates are stored as epoch milliseconds through the converter. For example, a
                // DateTime at 1000 ms is written as 1000, and a null date is written as SQL NULL.
                final Long _tmp = converter.toTimestamp(_tmpValidityStartDate);
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp);
                }
                final DateTime _tmpValidityEndDate = value.getValidityEndDate();
                final Long _tmp_1 = converter.toTimestamp(_tmpValidityEndDate);
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_1);
                }
                final DateTime _tmpIntervalStartDate = value.getIntervalStartDate();
                final Long _tmp_2 = converter.toTimestamp(_tmpIntervalStartDate);
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp_2);
                }
                final DateTime _tmpIntervalEndDate = value.getIntervalEndDate();
                final Long _tmp_3 = converter.toTimestamp(_tmpIntervalEndDate);
                if (_tmp_3 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp_3);
                }
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
                // The delete, update and lookup queries compare against these same two integers.
                final int _tmp_4 = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
                statement.bindLong(11, _tmp_4);
                if (value.getClientDeviceActionsAllowed() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getClientDeviceActionsAllowed());
                }
                // The allowed-actions count comes from a primitive, so this column is always
                // written as a number and never as NULL.
                statement.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
                if (value.getSharedDevicePublicKey() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getSharedDevicePublicKey());
                }
                // The module type is written as the enum constant's name() text. The read methods
                // hand that text back to setSharedDeviceModuleType as a plain String, not as an
                // enum.
                if (value.getSharedDeviceModuleType() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getSharedDeviceModuleType().name());
                }
                if (value.getSignatureMiddleware() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getSignatureMiddleware());
                }
                if (value.getServiceUUID() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getServiceUUID());
                }
                if (value.getDeviceFilterKey() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getDeviceFilterKey());
                }
                // slotId is a boxed Integer, so it is the only numeric field besides the dates
                // that can be stored as NULL. Otherwise it is widened to long for bindLong.
                if (value.getSlotId() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getSlotId());
                }
            }

            @Override
            protected String createQuery() {
                // The 19 placeholders follow this exact column order, so positions 1 to 19 in bind
                // above must change together with this list. With OR REPLACE, a row that clashes
                // with an existing one on a unique or primary key replaces it instead of raising
                // an error.
                return "INSERT OR REPLACE INTO `virtual_key` (`id`,`shared_device_id`,`bluetooth_name`,`ecu_message_version`,`vk_version`,`serial_number`,`validity_start_date`,`validity_end_date`,`interval_start_date`,`interval_end_date`,`flag_client_device_public_key_online`,`client_device_actions_allowed`,`client_device_number_of_actions_allowed`,`shared_device_public_key`,`shared_device_module_type`,`signature_middleware`,`service_uuid`,`device_filter_key`,`slotId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<VirtualKeyPrivate>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,final VirtualKeyPrivate value) {
                // A null id binds NULL. In SQL, "id = NULL" is never true, so deleting an object
                // whose id is null removes no row.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                // Bound as 1 or 0, the same encoding the insert uses, so a stored row matches only
                // when the object's flag has the value that row was written with.
                final int _tmp = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
                statement.bindLong(2, _tmp);
            }

            @Override
            protected String createQuery() {
                // Because the flag is part of the WHERE clause, deleting the row with flag 0 for
                // an id leaves the row with flag 1 for that same id untouched.
                return "DELETE FROM `virtual_key` WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VirtualKeyPrivate>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,final VirtualKeyPrivate value) {
                // Positions 1 to 19 repeat the insert binding field for field, so the two bind
                // bodies must be edited together whenever a column is added or reordered.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                if (value.getSharedDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getSharedDeviceId());
                }
                if (value.getBluetoothName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getBluetoothName());
                }
                statement.bindLong(4, value.getEcuMessageVersion());
                statement.bindLong(5, value.getVirtualKeyVersion());
                statement.bindLong(6, value.getSerialNumber());
                final DateTime _tmpValidityStartDate = value.getValidityStartDate();
                final Long _tmp = converter.toTimestamp(_tmpValidityStartDate);
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp);
                }
                final DateTime _tmpValidityEndDate = value.getValidityEndDate();
                final Long _tmp_1 = converter.toTimestamp(_tmpValidityEndDate);
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_1);
                }
                final DateTime _tmpIntervalStartDate = value.getIntervalStartDate();
                final Long _tmp_2 = converter.toTimestamp(_tmpIntervalStartDate);
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp_2);
                }
                final DateTime _tmpIntervalEndDate = value.getIntervalEndDate();
                final Long _tmp_3 = converter.toTimestamp(_tmpIntervalEndDate);
                if (_tmp_3 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp_3);
                }
                final int _tmp_4 = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
                statement.bindLong(11, _tmp_4);
                if (value.getClientDeviceActionsAllowed() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getClientDeviceActionsAllowed());
                }
                statement.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
                if (value.getSharedDevicePublicKey() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getSharedDevicePublicKey());
                }
                if (value.getSharedDeviceModuleType() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getSharedDeviceModuleType().name());
                }
                if (value.getSignatureMiddleware() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getSignatureMiddleware());
                }
                if (value.getServiceUUID() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getServiceUUID());
                }
                if (value.getDeviceFilterKey() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getDeviceFilterKey());
                }
                if (value.getSlotId() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.getSlotId());
                }
                // Positions 20 and 21 fill the WHERE clause from the same object's id and flag
                // that were already written into positions 1 and 11. The matched row is therefore
                // rewritten with the same key, and this update can never move a row to a different
                // id or flag value; changing either one takes a delete followed by an insert.
                if (value.getId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getId());
                }
                final int _tmp_5 = value.isFlagClientDevicePublicKeyOnline() ? 1 : 0;
                statement.bindLong(21, _tmp_5);
            }

            @Override
            protected String createQuery() {
                // OR ABORT makes a constraint violation throw. Since the surrounding transaction
                // is then never marked successful, rows updated earlier in the same call are
                // rolled back as well. An object with no matching row changes nothing and raises
                // no error.
                return "UPDATE OR ABORT `virtual_key` SET `id` = ?,`shared_device_id` = ?,`bluetooth_name` = ?,`ecu_message_version` = ?,`vk_version` = ?,`serial_number` = ?,`validity_start_date` = ?,`validity_end_date` = ?,`interval_start_date` = ?,`interval_end_date` = ?,`flag_client_device_public_key_online` = ?,`client_device_actions_allowed` = ?,`client_device_number_of_actions_allowed` = ?,`shared_device_public_key` = ?,`shared_device_module_type` = ?,`signature_middleware` = ?,`service_uuid` = ?,`device_filter_key` = ?,`slotId` = ? WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is removed, whatever its flag value.
                final String _query = "DELETE FROM virtual_key";
                return _query;
            }
        };
    }

    /**
     * Because all the passed objects share one transaction, a failure on the third of five objects
     * leaves none of the five written. An empty call opens and commits an empty transaction.
     */
    @Override
    public void insert(final VirtualKeyPrivate... vk) {
        // This is Room's guard that throws if the blocking call is made while a suspending
        // transaction is in progress.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Loops over the array, binding each object into the shared compiled statement and
            // executing it once per object.
            this.insertionAdapter.insert(vk);
            // Marked only after every insert has returned. The endTransaction in finally commits
            // when the transaction is marked and rolls back when an exception skipped this line.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final VirtualKeyPrivate... vk) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple executes the DELETE once per object and adds up the affected rows.
            // That total is discarded here, so a caller cannot tell whether any row matched.
            this.deleteAdapter.handleMultiple(vk);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(final VirtualKeyPrivate... vk) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the UPDATE once per object. An object whose id and flag match no row is skipped
            // silently, and the summed count is discarded.
            this.updateAdapter.handleMultiple(vk);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins and released in finally
        // after endTransaction. This returns it for reuse by the next caller even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // runs "DELETE FROM virtual_key"
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released only after endTransaction, so the statement is not handed back while the
            // transaction that used it is still open.
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getAll() {
        // Returns every row in storage order with no filter. Both flag variants of an id appear as
        // separate objects.
        final String _sql = "SELECT * FROM virtual_key";
        // The query takes no arguments. The object comes from Room's pool and is kept for as long
        // as the Flowable's callable lives.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The Flowable observes virtual_key through Room's invalidation tracker. The callable runs
        // once on subscription and again after each committed write to that table, including the
        // writes in this class, so every emission is a complete, fresh list and not a delta.
        return RxRoom.createFlowable(this.database, new String[]{"virtual_key"}, new Callable<List<VirtualKeyPrivate>>() {
            @Override
            public List<VirtualKeyPrivate> call() throws Exception {
                // Passing false means the cursor is not copied into memory first, and null means
                // no cancellation signal is used. The rows are read directly, and the cursor is
                // closed before the callable returns.
                final Cursor _cursor = DBUtil.query(VirtualKeyDaoImpl.this.database, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run, not assumed from table
                    // order. getColumnIndexOrThrow throws on a missing column, so a schema
                    // mismatch fails the emission instead of reading the wrong data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // Despite its name, _cursorIndexOfEcuCommandPublic holds the index of
                    // shared_device_id. Likewise, _cursorIndexOfEncodedMessage below holds the
                    // index of serial_number.
                    final int _cursorIndexOfEcuCommandPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
                    final int _cursorIndexOfSetBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
                    final int _cursorIndexOfSetEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
                    final int _cursorIndexOfSetVirtualKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
                    final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
                    final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
                    final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
                    final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
                    final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
                    final int _cursorIndexOfFlagClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
                    final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
                    final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
                    final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
                    final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
                    final int _cursorIndexOfSignatureMiddleWare = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
                    final int _cursorIndexOfSetServiceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
                    final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
                    final int _cursorIndexOfPairingSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
                    // The list is presized to the row count. An empty table yields an empty list,
                    // never null, so the Flowable always has a value to emit.
                    final List<VirtualKeyPrivate> _result = new ArrayList<VirtualKeyPrivate>(_cursor.getCount());
                    // Each row builds a new VirtualKeyPrivate through setters, so objects emitted
                    // earlier are never changed by later emissions.
                    while(_cursor.moveToNext()) {
                        final VirtualKeyPrivate _item;
                        _item = new VirtualKeyPrivate();
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpEcuCommandPublic;
                        _tmpEcuCommandPublic = _cursor.getString(_cursorIndexOfEcuCommandPublic);
                        _item.setSharedDeviceId(_tmpEcuCommandPublic);
                        final String _tmpSetBluetoothName;
                        _tmpSetBluetoothName = _cursor.getString(_cursorIndexOfSetBluetoothName);
                        _item.setBluetoothName(_tmpSetBluetoothName);
                        final long _tmpSetEcuMessageVersion;
                        // Primitive columns are read with getLong or getInt and have no null
                        // branch, matching the write side, which never stores NULL in them.
                        _tmpSetEcuMessageVersion = _cursor.getLong(_cursorIndexOfSetEcuMessageVersion);
                        _item.setEcuMessageVersion(_tmpSetEcuMessageVersion);
                        final long _tmpSetVirtualKeyVersion;
                        _tmpSetVirtualKeyVersion = _cursor.getLong(_cursorIndexOfSetVirtualKeyVersion);
                        _item.setVirtualKeyVersion(_tmpSetVirtualKeyVersion);
                        final long _tmpEncodedMessage;
                        _tmpEncodedMessage = _cursor.getLong(_cursorIndexOfEncodedMessage);
                        _item.setSerialNumber(_tmpEncodedMessage);
                        final Long _tmpValidityStartDate;
                        // Checking isNull before getLong keeps NULL distinct from zero: a NULL
                        // column passes a null Long to the converter, while a stored 0 passes 0L.
                        if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                            _tmpValidityStartDate = null;
                        } else {
                            _tmpValidityStartDate = _cursor.getLong(_cursorIndexOfValidityStartDate);
                        }
                        // This reverses the write side: for example, a stored 1000 becomes new
                        // DateTime(1000).
                        final DateTime _tmp = converter.toDateTime(_tmpValidityStartDate);
                        _item.setValidityStartDate(_tmp);
                        final Long _tmpValidityEndDate;
                        if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                            _tmpValidityEndDate = null;
                        } else {
                            _tmpValidityEndDate = _cursor.getLong(_cursorIndexOfValidityEndDate);
                        }
                        final DateTime _tmp_1 = converter.toDateTime(_tmpValidityEndDate);
                        _item.setValidityEndDate(_tmp_1);
                        final Long _tmpIntervalStartDate;
                        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
                            _tmpIntervalStartDate = null;
                        } else {
                            _tmpIntervalStartDate = _cursor.getLong(_cursorIndexOfIntervalStartDate);
                        }
                        final DateTime _tmp_2 = converter.toDateTime(_tmpIntervalStartDate);
                        _item.setIntervalStartDate(_tmp_2);
                        final Long _tmpIntervalEndDate;
                        if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
                            _tmpIntervalEndDate = null;
                        } else {
                            _tmpIntervalEndDate = _cursor.getLong(_cursorIndexOfIntervalEndDate);
                        }
                        final DateTime _tmp_3 = converter.toDateTime(_tmpIntervalEndDate);
                        _item.setIntervalEndDate(_tmp_3);
                        final boolean _tmpFlagClientDevicePublicKeyOnline;
                        // Any nonzero integer reads back as true. For example, a stored 1 gives
                        // true and a stored 0 gives false.
                        _tmpFlagClientDevicePublicKeyOnline = _cursor.getInt(_cursorIndexOfFlagClientDevicePublicKeyOnline) != 0;
                        _item.setFlagClientDevicePublicKeyOnline(_tmpFlagClientDevicePublicKeyOnline);
                        final String _tmpClientDeviceActionsAllowed;
                        _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
                        _item.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
                        final int _tmpClientDeviceNumberOfActionsAllowed;
                        _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
                        _item.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
                        final String _tmpSharedDevicePublicKey;
                        _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
                        _item.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
                        final String _tmpSharedDeviceModuleType;
                        // The module type's text is passed back as a String. No enum lookup
                        // happens in this class.
                        _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
                        _item.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
                        final String _tmpSignatureMiddleWare;
                        _tmpSignatureMiddleWare = _cursor.getString(_cursorIndexOfSignatureMiddleWare);
                        _item.setSignatureMiddleware(_tmpSignatureMiddleWare);
                        final String _tmpSetServiceUuid;
                        _tmpSetServiceUuid = _cursor.getString(_cursorIndexOfSetServiceUuid);
                        _item.setServiceUUID(_tmpSetServiceUuid);
                        final String _tmpDeviceFilterKey;
                        _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
                        _item.setDeviceFilterKey(_tmpDeviceFilterKey);
                        final Integer _tmpPairingSlotId;
                        // slotId gets the same NULL check as the dates, so a NULL column reads
                        // back as a null Integer and not as 0.
                        if (_cursor.isNull(_cursorIndexOfPairingSlotId)) {
                            _tmpPairingSlotId = null;
                        } else {
                            _tmpPairingSlotId = _cursor.getInt(_cursorIndexOfPairingSlotId);
                        }
                        _item.setSlotId(_tmpPairingSlotId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after every run, but the query object is not. It has to
                    // survive for the next emission.
                    _cursor.close();
                }
            }

            // The same query object is reused on every emission, so it cannot be released after a
            // single run. It goes back to Room's pool only when this callable is garbage
            // collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Blocks and runs on the calling thread. It returns a list because one id can be stored once
     * with each flag value, for example one row with flag 0 and one with flag 1. When nothing
     * matches, the list is empty.
     */
    @Override
    public List<VirtualKeyPrivate> findById(final String encodedMessage) {
        final String _sql = "SELECT * FROM virtual_key WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null argument binds NULL. Since "id = NULL" never matches, the result is an empty list
        // rather than the rows with a NULL id.
        if (encodedMessage == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, encodedMessage);
        }
        // The guard runs after binding but before the query touches the database.
        this.database.assertNotSuspendingTransaction();
        // Unlike getAll, this executes once, synchronously, on the calling thread and without any
        // table observation.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEcuCommandPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
            final int _cursorIndexOfSetBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
            final int _cursorIndexOfSetEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
            final int _cursorIndexOfSetVirtualKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
            final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
            final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
            final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
            final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
            final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
            final int _cursorIndexOfFlagClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
            final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
            final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
            final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
            final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
            final int _cursorIndexOfSignatureMiddleWare = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
            final int _cursorIndexOfSetServiceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
            final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
            final int _cursorIndexOfPairingSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
            // Presized to the number of matching rows. The column lookups above fail fast, just as
            // in getAll, if the schema lacks a column.
            final List<VirtualKeyPrivate> _result = new ArrayList<VirtualKeyPrivate>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final VirtualKeyPrivate _item;
                _item = new VirtualKeyPrivate();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpEcuCommandPublic;
                _tmpEcuCommandPublic = _cursor.getString(_cursorIndexOfEcuCommandPublic);
                _item.setSharedDeviceId(_tmpEcuCommandPublic);
                final String _tmpSetBluetoothName;
                _tmpSetBluetoothName = _cursor.getString(_cursorIndexOfSetBluetoothName);
                _item.setBluetoothName(_tmpSetBluetoothName);
                final long _tmpSetEcuMessageVersion;
                _tmpSetEcuMessageVersion = _cursor.getLong(_cursorIndexOfSetEcuMessageVersion);
                _item.setEcuMessageVersion(_tmpSetEcuMessageVersion);
                final long _tmpSetVirtualKeyVersion;
                _tmpSetVirtualKeyVersion = _cursor.getLong(_cursorIndexOfSetVirtualKeyVersion);
                _item.setVirtualKeyVersion(_tmpSetVirtualKeyVersion);
                final long _tmpEncodedMessage;
                _tmpEncodedMessage = _cursor.getLong(_cursorIndexOfEncodedMessage);
                _item.setSerialNumber(_tmpEncodedMessage);
                final Long _tmpValidityStartDate;
                if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                    _tmpValidityStartDate = null;
                } else {
                    _tmpValidityStartDate = _cursor.getLong(_cursorIndexOfValidityStartDate);
                }
                final DateTime _tmp = converter.toDateTime(_tmpValidityStartDate);
                _item.setValidityStartDate(_tmp);
                final Long _tmpValidityEndDate;
                if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                    _tmpValidityEndDate = null;
                } else {
                    _tmpValidityEndDate = _cursor.getLong(_cursorIndexOfValidityEndDate);
                }
                final DateTime _tmp_1 = converter.toDateTime(_tmpValidityEndDate);
                _item.setValidityEndDate(_tmp_1);
                final Long _tmpIntervalStartDate;
                if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
                    _tmpIntervalStartDate = null;
                } else {
                    _tmpIntervalStartDate = _cursor.getLong(_cursorIndexOfIntervalStartDate);
                }
                final DateTime _tmp_2 = converter.toDateTime(_tmpIntervalStartDate);
                _item.setIntervalStartDate(_tmp_2);
                final Long _tmpIntervalEndDate;
                if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
                    _tmpIntervalEndDate = null;
                } else {
                    _tmpIntervalEndDate = _cursor.getLong(_cursorIndexOfIntervalEndDate);
                }
                final DateTime _tmp_3 = converter.toDateTime(_tmpIntervalEndDate);
                _item.setIntervalEndDate(_tmp_3);
                final boolean _tmpFlagClientDevicePublicKeyOnline;
                // As in getAll, any nonzero stored value becomes true.
                _tmpFlagClientDevicePublicKeyOnline = _cursor.getInt(_cursorIndexOfFlagClientDevicePublicKeyOnline) != 0;
                _item.setFlagClientDevicePublicKeyOnline(_tmpFlagClientDevicePublicKeyOnline);
                final String _tmpClientDeviceActionsAllowed;
                _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
                _item.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
                final int _tmpClientDeviceNumberOfActionsAllowed;
                _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
                _item.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
                final String _tmpSharedDevicePublicKey;
                _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
                _item.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
                final String _tmpSharedDeviceModuleType;
                _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
                _item.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
                final String _tmpSignatureMiddleWare;
                _tmpSignatureMiddleWare = _cursor.getString(_cursorIndexOfSignatureMiddleWare);
                _item.setSignatureMiddleware(_tmpSignatureMiddleWare);
                final String _tmpSetServiceUuid;
                _tmpSetServiceUuid = _cursor.getString(_cursorIndexOfSetServiceUuid);
                _item.setServiceUUID(_tmpSetServiceUuid);
                final String _tmpDeviceFilterKey;
                _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
                _item.setDeviceFilterKey(_tmpDeviceFilterKey);
                final Integer _tmpPairingSlotId;
                // A NULL slotId reads back as null, not 0.
                if (_cursor.isNull(_cursorIndexOfPairingSlotId)) {
                    _tmpPairingSlotId = null;
                } else {
                    _tmpPairingSlotId = _cursor.getInt(_cursorIndexOfPairingSlotId);
                }
                _item.setSlotId(_tmpPairingSlotId);
                _result.add(_item);
            }
            // Returned only after every row has been copied, because the cursor is closed in
            // finally.
            return _result;
        } finally {
            _cursor.close();
            // The query runs only once here, so its pooled object is released immediately, after
            // the cursor is closed.
            _statement.release();
        }
    }

    /**
     * Returns at most one object for an exact (id, flag) pair, or null when there is none. Blocks
     * on the calling thread.
     */
    @Override
    public VirtualKeyPrivate findByIdAndOnlineFlag(final String encodedMessage, final boolean flagClientDevicePublicKeyOnline) {
        // LIMIT 1, combined with moveToFirst below, means that if more than one row matched, only
        // the first one returned would be used.
        final String _sql = "SELECT * FROM virtual_key WHERE id = ? AND flag_client_device_public_key_online = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (encodedMessage == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, encodedMessage);
        }
        // The flag is encoded as 1 or 0 so it compares equal to the integers the adapters store.
        int _tmp = flagClientDevicePublicKeyOnline ? 1 : 0;
        _statement.bindLong(2, _tmp);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEcuCommandPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
            final int _cursorIndexOfSetBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
            final int _cursorIndexOfSetEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
            final int _cursorIndexOfSetVirtualKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
            final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
            final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
            final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
            final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
            final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
            final int _cursorIndexOfFlagClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
            final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
            final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
            final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
            final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
            final int _cursorIndexOfSignatureMiddleWare = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
            final int _cursorIndexOfSetServiceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
            final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
            final int _cursorIndexOfPairingSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
            final VirtualKeyPrivate _result;
            // moveToFirst is false when the cursor is empty, which leads to the null branch
            // instead of an object with default values.
            if (_cursor.moveToFirst()) {
                _result = new VirtualKeyPrivate();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpEcuCommandPublic;
                _tmpEcuCommandPublic = _cursor.getString(_cursorIndexOfEcuCommandPublic);
                _result.setSharedDeviceId(_tmpEcuCommandPublic);
                final String _tmpSetBluetoothName;
                _tmpSetBluetoothName = _cursor.getString(_cursorIndexOfSetBluetoothName);
                _result.setBluetoothName(_tmpSetBluetoothName);
                final long _tmpSetEcuMessageVersion;
                _tmpSetEcuMessageVersion = _cursor.getLong(_cursorIndexOfSetEcuMessageVersion);
                _result.setEcuMessageVersion(_tmpSetEcuMessageVersion);
                final long _tmpSetVirtualKeyVersion;
                _tmpSetVirtualKeyVersion = _cursor.getLong(_cursorIndexOfSetVirtualKeyVersion);
                _result.setVirtualKeyVersion(_tmpSetVirtualKeyVersion);
                final long _tmpEncodedMessage;
                _tmpEncodedMessage = _cursor.getLong(_cursorIndexOfEncodedMessage);
                _result.setSerialNumber(_tmpEncodedMessage);
                final Long _tmpValidityStartDate;
                if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
                    _tmpValidityStartDate = null;
                } else {
                    _tmpValidityStartDate = _cursor.getLong(_cursorIndexOfValidityStartDate);
                }
                final DateTime _tmp_1 = converter.toDateTime(_tmpValidityStartDate);
                _result.setValidityStartDate(_tmp_1);
                final Long _tmpValidityEndDate;
                if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
                    _tmpValidityEndDate = null;
                } else {
                    _tmpValidityEndDate = _cursor.getLong(_cursorIndexOfValidityEndDate);
                }
                final DateTime _tmp_2 = converter.toDateTime(_tmpValidityEndDate);
                _result.setValidityEndDate(_tmp_2);
                final Long _tmpIntervalStartDate;
                if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
                    _tmpIntervalStartDate = null;
                } else {
                    _tmpIntervalStartDate = _cursor.getLong(_cursorIndexOfIntervalStartDate);
                }
                final DateTime _tmp_3 = converter.toDateTime(_tmpIntervalStartDate);
                _result.setIntervalStartDate(_tmp_3);
                final Long _tmpIntervalEndDate;
                if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
                    _tmpIntervalEndDate = null;
                } else {
                    _tmpIntervalEndDate = _cursor.getLong(_cursorIndexOfIntervalEndDate);
                }
                final DateTime _tmp_4 = converter.toDateTime(_tmpIntervalEndDate);
                _result.setIntervalEndDate(_tmp_4);
                final boolean _tmpFlagClientDevicePublicKeyOnline;
                // Any nonzero stored flag is read as true.
                _tmpFlagClientDevicePublicKeyOnline = _cursor.getInt(_cursorIndexOfFlagClientDevicePublicKeyOnline) != 0;
                _result.setFlagClientDevicePublicKeyOnline(_tmpFlagClientDevicePublicKeyOnline);
                final String _tmpClientDeviceActionsAllowed;
                _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
                _result.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
                final int _tmpClientDeviceNumberOfActionsAllowed;
                _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
                _result.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
                final String _tmpSharedDevicePublicKey;
                _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
                _result.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
                final String _tmpSharedDeviceModuleType;
                _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
                _result.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
                final String _tmpSignatureMiddleWare;
                _tmpSignatureMiddleWare = _cursor.getString(_cursorIndexOfSignatureMiddleWare);
                _result.setSignatureMiddleware(_tmpSignatureMiddleWare);
                final String _tmpSetServiceUuid;
                _tmpSetServiceUuid = _cursor.getString(_cursorIndexOfSetServiceUuid);
                _result.setServiceUUID(_tmpSetServiceUuid);
                final String _tmpDeviceFilterKey;
                _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
                _result.setDeviceFilterKey(_tmpDeviceFilterKey);
                final Integer _tmpPairingSlotId;
                if (_cursor.isNull(_cursorIndexOfPairingSlotId)) {
                    _tmpPairingSlotId = null;
                } else {
                    _tmpPairingSlotId = _cursor.getInt(_cursorIndexOfPairingSlotId);
                }
                _result.setSlotId(_tmpPairingSlotId);
            } else {
                // There is no matching row, which includes every call with a null id.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and the pooled query are both released, whether the result is an object,
            // null or an exception.
            _statement.release();
        }
    }

    /**
     * Passes both lists to the superclass unchanged and in the same order. Everything the
     * superclass writes inside that call commits together.
     */
    @Override
    public void applyChanges(final List<VirtualKeyPrivate> listEcu, final List<VirtualKeyPrivate> listVk) {
        // If super.applyChanges throws, setTransactionSuccessful is never reached, and
        // endTransaction rolls back every write made within the call.
        this.database.beginTransaction();
        try {
            super.applyChanges(listEcu, listVk);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
