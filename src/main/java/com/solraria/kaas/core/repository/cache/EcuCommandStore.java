/*
 * Converts ECU commands between EcuCommandPrivate objects and EcuCommand rows of the database's
 * EcuCommandDao. toRows builds the rows for inserts and deletes, and loadAllEcuCommands builds
 * commands back from getAll. Only the shared device id and the encoded command cross in either
 * direction. Both constructors end up holding an EcuCommandDao. The injected one takes it from the
 * given database, and the no-argument one, used by CREATOR, takes it from
 * RepositoryDatabaseInstance.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommand;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The ECU commands kept for upload (ecu_command table) behind data.e.EcuMessageRepository: rows are
 * keyed by shared device and encoded command, so storing a command twice keeps one row. Writes block
 * the caller, like the other caches.
 */
@Singleton
public final class EcuCommandStore implements Parcelable {

    /**
     * Set once in a constructor; every read and write of the store goes through it.
     */
    private final EcuCommandDao dao;

    @Inject
    public EcuCommandStore(RepositoryDatabase database) {
        this.dao = database.ecuCommandDao();
    }

    /**
     * Used by CREATOR: an unparcelled store reads the process-wide database.
     */
    public EcuCommandStore() {
        this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().ecuCommandDao();
    }

    public Single<List<EcuCommandPrivate>> loadAllEcuCommands() {
        // Deferred, so the table is read on the subscriber's thread at subscription.
        return new SingleFromCallable<>(() -> {
            List<EcuCommandPrivate> commands = new ArrayList<>();
            for (EcuCommand row : this.dao.getAll()) {
                // Each call builds fresh EcuCommandPrivate objects, so changing one does not touch
                // the stored row until it is written back.
                EcuCommandPrivate command = new EcuCommandPrivate();
                command.setSharedDeviceId(row.getSharedDeviceId());
                command.setEncodedCommand(row.getEncodedCommand());
                commands.add(command);
            }
            return commands;
        });
    }

    /**
     * addEcuCommands and saveEcuCommands run the same single insert of the whole varargs array; a
     * call with no arguments passes an empty array to the DAO.
     */
    public void addEcuCommands(EcuCommandPrivate... commands) {
        this.dao.insert(toRows(commands));
    }

    public void saveEcuCommands(EcuCommandPrivate... commands) {
        this.dao.insert(toRows(commands));
    }

    /**
     * Deletes through a one-element row array rebuilt from the command's two fields, so the row is
     * matched by those values and not by object identity.
     */
    public void deleteEcuCommand(EcuCommandPrivate command) {
        this.dao.delete(toRows(command));
    }

    public void clearEcuCommands() {
        this.dao.clear();
    }

    /**
     * Copies the commands position by position, e.g. two commands give a two-element array with
     * rows[0] built from commands[0]; a null element throws NullPointerException at its getter.
     */
    private static EcuCommand[] toRows(EcuCommandPrivate... commands) {
        EcuCommand[] rows = new EcuCommand[commands.length];
        for (int i = 0; i < commands.length; i++) {
            rows[i] = new EcuCommand();
            rows[i].setSharedDeviceId(commands[i].getSharedDeviceId());
            rows[i].setEncodedCommand(commands[i].getEncodedCommand());
        }
        return rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, because the store's only state is the DAO, which CREATOR obtains again on
     * the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EcuCommandStore> CREATOR = new Creator<EcuCommandStore>() {
        @Override
        public EcuCommandStore createFromParcel(Parcel in) {
            return new EcuCommandStore();
        }

        @Override
        public EcuCommandStore[] newArray(int size) {
            return new EcuCommandStore[size];
        }
    };
}
