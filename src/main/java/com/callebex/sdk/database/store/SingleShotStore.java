package com.callebex.sdk.database.store;

import com.activeandroid.query.Delete;
import com.callebex.sdk.database.VirtualKey;

/**
 * The virtual keys of single-shot keys, replaced as a whole on each update.
 */
public class SingleShotStore {
    public static void removeByKeyId(long keyId) {
        new Delete().from(VirtualKey.class).where("Key = ?", keyId).execute();
    }
}
