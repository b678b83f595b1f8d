package com.callebex.sdk.database.store;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;

/**
 * Queries on the stored keys: by id, by OTA id, and the current (active) key.
 */
public class ActiveKeyStore {
    public static Key findById(long otaId) {
        return findByOtaId(otaId);
    }

    public static Key findByOtaId(long otaId) {
        return new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
    }

    /** The key marked current; getActiveKey and getCurrent are the same query. */
    public static Key getActive() {
        return new Select().from(Key.class).where("IsCurrent = ?", true).executeSingle();
    }

    public static Key getActiveKey() {
        return getActive();
    }

    public static Key getCurrent() {
        return getActive();
    }
}
