package com.callebex.sdk.database.sync;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import java.util.List;

/**
 * Finds, reloads and deletes stored keys (a key goes with its virtual keys).
 */
public class KeyRepository {
    /** Matches the OTA id, and the external id too when one is given. */
    public static Key findKey(Long otaId, String extId) {
        List<Key> keys = new Select().from(Key.class).where("OtaId = ?", otaId).execute();
        for (Key key : keys) {
            if (extId == null || extId.equals(key.getExtId())) {
                return key;
            }
        }
        return null;
    }

    public static void deleteKey(Key key) {
        new Delete().from(VirtualKey.class).where("Key = ?", key.getId()).execute();
        key.delete();
    }

    public static Key reloadKey(Key key) {
        return new Select().from(Key.class).where("_id = ?", key.getId()).executeSingle();
    }
}
