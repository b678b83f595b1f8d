/*
 * Writes server key descriptions (RestKey) into the local database as Key rows together with their
 * security, security-key, single-shot and virtual-key rows. Most entry points look up the local
 * Key by OTA id or start a new one, let KeyBuilder merge the server data with a current flag, then
 * call saveKeyGraph. For keys with single-shot security they store virtual keys in place of the
 * single-shot row. syncKeys reconciles a whole server list in one transaction: it updates matches,
 * inserts new keys and deletes stored keys the server no longer lists.
 */
package com.callebex.sdk.database.sync;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.util.KeyBuilder;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.store.KeyRecords;
import com.callebex.sdk.database.store.SingleShotStore;
import com.callebex.sdk.database.store.VirtualKeyStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeySync {
    private final ActiveKeyStore keyStore = new ActiveKeyStore();
    private final KeyRepository keyRemover = new KeyRepository();
    private final KeyRecords keyRecords = new KeyRecords();
    private final SingleShotStore singleShotStore = new SingleShotStore();
    private final VirtualKeyStore virtualKeyStore = new VirtualKeyStore();

    /**
     * Only refreshes the virtual keys of an already stored key; the key row itself is not rebuilt
     * or saved. When no key has the OTA id, nothing is written and null is returned.
     */
    public static Key syncKey(RestKey restKey) {
        Key findByOtaId = ActiveKeyStore.findByOtaId(restKey.getOtaId().longValue());
        if (findByOtaId != null) {
            saveVirtualKeys(KeyBuilder.buildVirtualKeys(findByOtaId, restKey.getVirtualKeys()));
        }
        return findByOtaId;
    }

    /**
     * Passes false as the current flag. A null from KeyBuilder means nothing is saved.
     */
    public static Key importKey(RestKey restKey) {
        Key findByOtaId = ActiveKeyStore.findByOtaId(restKey.getOtaId().longValue());
        Key buildKey = KeyBuilder.buildKey(findByOtaId, restKey, false);
        if (buildKey == null) {
            return buildKey;
        }

        boolean singleShotSecurity = restKey.isSingleShotSecurity();
        // With single-shot security, the single-shot row is skipped and virtual keys are stored
        // instead. Otherwise the single-shot row is saved and virtual keys are left untouched.
        saveKeyGraph(buildKey, !singleShotSecurity);
        if (singleShotSecurity) {
            saveVirtualKeys(KeyBuilder.buildVirtualKeys(buildKey, restKey.getVirtualKeys()));
        }

        return buildKey;
    }

    /**
     * Saves the whole batch in one transaction. If a save throws, setTransactionSuccessful is
     * never reached, so endTransaction rolls back every save in the batch.
     */
    private static void saveVirtualKeys(List<VirtualKey> list) {
        ActiveAndroid.beginTransaction();
        try {
            for (VirtualKey virtualKey : list) {
                virtualKey.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns only the keys KeyBuilder produced, in server list order. A key whose build returns
     * null is neither saved nor returned, but it is not deleted either, because its OTA id is
     * still in the server list.
     */
    public static List<Key> syncKeys(List<RestKey> list) {
        Key buildKey;
        ArrayList<Key> arrayList = new ArrayList<>();
        ActiveAndroid.beginTransaction();

        try {
            boolean found;
            // Stored keys are loaded once and matched to server keys by OTA id with nested loops.
            List<Key> storedKeys = new Select().from(Key.class).execute();
            for (RestKey restKey : list) {

                found = false;
                for (Key key : storedKeys) {
                    // A match keeps the stored key's current flag. The inner loop does not stop at
                    // the first match, so each stored duplicate of an OTA id is rebuilt and
                    // returned.
                    if (restKey.getOtaId().equals(key.getOtaId())) {
                        found = true;
                        buildKey = KeyBuilder.buildKey(key, restKey, key.isCurrent());
                        if (buildKey != null) {
                            // Passes false, so this reconciliation never saves single-shot rows
                            // and never stores virtual keys.
                            saveKeyGraph(buildKey, false);
                            arrayList.add(buildKey);
                        }
                    }
                }
                if (!found) {
                    // A key the server lists but the database lacks is built from a fresh Key and
                    // passed false as the current flag.
                    buildKey = KeyBuilder.buildKey(new Key(), restKey, false);
                    if (buildKey != null) {
                        saveKeyGraph(buildKey, false);
                        arrayList.add(buildKey);
                    }
                }
            }

            // Stored keys no longer present on the server are removed
            for (Key key : storedKeys) {
                found = false;
                Iterator<RestKey> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getOtaId().equals(key.getOtaId())) {
                        found = true;
                    }
                }

                if (!found) {
                    // Example: stored OTA ids 1, 2 and 3 with server ids 2 and 4 give key 2
                    // updated, key 4 inserted, and keys 1 and 3 deleted.
                    KeyRepository.deleteKey(key);
                }
            }

            // Any exception before this point rolls back the whole reconciliation, deletions
            // included.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return arrayList;
    }

    /**
     * The key is flagged current when no active key exists or when the active key has the same OTA
     * id. The lookup result is passed to KeyBuilder as-is, null included.
     */
    public static Key syncCurrentKey(RestKey restKey) {
        Key findByOtaId = ActiveKeyStore.findByOtaId(restKey.getOtaId().longValue());
        Key activeKey = ActiveKeyStore.getActiveKey();
        Key buildKey = KeyBuilder.buildKey(findByOtaId, restKey, activeKey == null || activeKey.getOtaId().equals(restKey.getOtaId()));
        if (buildKey == null) {
            return buildKey;
        }

        boolean singleShotSecurity = restKey.isSingleShotSecurity();
        saveKeyGraph(buildKey, !singleShotSecurity);
        if (singleShotSecurity) {
            saveVirtualKeys(KeyBuilder.buildVirtualKeys(buildKey, restKey.getVirtualKeys()));
        }

        return buildKey;
    }

    /**
     * Saves referenced rows before their owners: the security key, then the security, then
     * optionally the single-shot row, and the key last. This order lets each owner row be written
     * after the rows it points to have been saved.
     */
    private static void saveKeyGraph(Key key, boolean saveSingleShot) {
        if (key.getSecurity() != null && key.getSecurity().getSecurityKey() != null) {
            key.getSecurity().getSecurityKey().save();
        }
        if (key.getSecurity() != null) {
            key.getSecurity().save();
        }
        if (key.getSingleShot() != null && saveSingleShot) {
            key.getSingleShot().save();
        }

        key.save();
    }

    /**
     * Works like syncCurrentKey, with two differences for single-shot security. It first removes
     * the single-shot rows stored under this key's id, and it writes virtual keys only when the
     * server sent a non-empty list.
     */
    public static Key syncSingleShotKey(RestKey restKey) {
        Key findByOtaId = ActiveKeyStore.findByOtaId(restKey.getOtaId().longValue());
        Key activeKey = ActiveKeyStore.getActiveKey();
        Key buildKey = KeyBuilder.buildKey(findByOtaId, restKey, activeKey == null || activeKey.getOtaId().equals(restKey.getOtaId()));
        if (buildKey == null) {
            return null;
        }

        boolean singleShotSecurity = restKey.isSingleShotSecurity();
        saveKeyGraph(buildKey, !singleShotSecurity);
        if (singleShotSecurity) {
            // The id is available here because saveKeyGraph has already saved the key.
            SingleShotStore.removeByKeyId(buildKey.getId().longValue());
            if (restKey.getVirtualKeys() != null && !restKey.getVirtualKeys().isEmpty()) {
                saveVirtualKeys(KeyBuilder.buildVirtualKeys(buildKey, restKey.getVirtualKeys()));
            }
        }

        return buildKey;
    }

    /**
     * Always starts from a new Key, even if a stored key has the same OTA id. The key is current
     * unless an active key with a different OTA id exists. Virtual keys are skipped when the
     * server list is null.
     */
    public static Key createKey(RestKey restKey) {
        Key activeKey = ActiveKeyStore.getActiveKey();
        boolean isCurrent = true;
        if (activeKey != null && !activeKey.getOtaId().equals(restKey.getOtaId())) {
            isCurrent = false;
        }
        Key buildKey = KeyBuilder.buildKey(new Key(), restKey, isCurrent);
        if (buildKey == null) {
            return buildKey;
        }

        boolean singleShotSecurity = restKey.isSingleShotSecurity();
        saveKeyGraph(buildKey, !singleShotSecurity);
        if (singleShotSecurity && restKey.getVirtualKeys() != null) {
            saveVirtualKeys(KeyBuilder.buildVirtualKeys(buildKey, restKey.getVirtualKeys()));
        }

        return buildKey;
    }
}
