/*
 * Declares the Room database for the repository cache. Three abstract accessors hand out the DAOs
 * for ECU messages, virtual keys and ECU commands. Two Migration constants carry an existing file
 * from schema version 7 to 8 and from 8 to 9.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;

public abstract class RepositoryDatabase extends RoomDatabase {
    public abstract EcuMessageDao ecuMessageDao();

    public abstract VirtualKeyDao virtualKeyDao();

    public abstract EcuCommandDao ecuCommandDao();

    /**
     * Rebuilds ecu_message in four steps: rename it aside, create a fresh table with id as a NOT
     * NULL integer primary key, copy the four columns across, and drop the renamed copy. The
     * rename must come first so that the new table can take the name.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ecu_message RENAME TO temp_ecu_message");

            /*create a new one*/
            database.execSQL("CREATE TABLE ecu_message("
                    + "id INTEGER PRIMARY KEY NOT NULL, "
                    + "shared_device_id TEXT, "
                    + "serial_number INTEGER NOT NULL, "
                    + "encoded_message TEXT"
                    + ")");

            // A null or repeated id among the old rows makes this insert fail, because the new id
            // column is both NOT NULL and the primary key.
            database.execSQL("INSERT INTO ecu_message(id, shared_device_id, serial_number, encoded_message) SELECT id, shared_device_id, serial_number, encoded_message FROM temp_ecu_message");

            database.execSQL("DROP TABLE temp_ecu_message");
        }
    };

    /**
     * Adds the two nullable interval date columns to virtual_key. Existing rows get NULL in both,
     * which matches the nullable columns expected when the schema is validated.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_start_date INTEGER");
            database.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_end_date INTEGER");
        }
    };
}
