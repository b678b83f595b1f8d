package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.object.DoorsState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The OTA service's backend and key jobs, run as a bound app runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalleBexServiceApiTest {
    /**
     * The rule gives each test a fresh service and server.
     */
    @Rule
    public final OtaServiceRule ota = new OtaServiceRule();

    /**
     * Callbacks write these slots while the test polls them. AtomicReference makes a write from
     * whatever thread runs the callback visible to the test.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<Object> error = new AtomicReference<>();

    /** Every callback of these tests: a result or an error lands in one of two slots. */
    private class Recorder implements AuthenticateCallback, GetKeysCallback, GetKeyCallback, EnableKeyCallback,
            CreateKeyCallback, UpdateKeyCallback, EndKeyCallback, GenerateTokensCallback, SwitchToKeyCallback, DataLoader {
        @Override public void onAuthenticated() { result.set(true); }
        @Override public void onGetKeys(List<OtaKey> keys) { result.set(keys); }
        @Override public void onGetKey(OtaKey key) { result.set(key); }
        @Override public void onEnableKey(OtaKey key) { result.set(key); }
        @Override public void onCreateKey(OtaKey key) { result.set(key); }
        @Override public void onUpdateKey(OtaKey key) { result.set(key); }
        @Override public void onEndKey(OtaKey key) { result.set(key); }
        @Override public void onTokensUpdated(OtaKey key) { result.set(key); }
        /**
         * A null key becomes "none", because a null result would leave run() waiting until
         * timeout.
         */
        @Override public void onKeySwitched(OtaKey key) { result.set(key == null ? "none" : key); }
        @Override public void onDataLoaded(List list) { result.set(list); }
        /**
         * Status and code become one string, such as "HTTP_NOT_FOUND/ERROR_SDK_OBJECT_NOT_FOUND",
         * so each error case is a single equality check.
         */
        @Override public void onApiError(HttpStatus status, ApiCode code) { error.set(status + "/" + code); }
    }

    private Object run(Runnable call) throws Exception {
        // Both slots are cleared first, so an earlier call's value cannot end the wait. The return
        // is null when the call ended in an error.
        result.set(null);
        error.set(null);
        call.run();
        ota.await(() -> result.get() != null || error.get() != null);
        return result.get();
    }

    private void authenticate() throws Exception {
        // Only completion matters here; onAuthenticated stores true in the result slot.
        run(() -> ota.service.authenticate("sandbox", new Recorder()));
    }

    private OtaKey enable(long otaId) throws Exception {
        // The cast fails if the call reported an error, because result is then null.
        return (OtaKey) run(() -> ota.service.enableKey(otaId, new Recorder()));
    }

    @Test
    public void authenticate_opensSessionOnTheConfiguredBackend() throws Exception {
        assertFalse(ota.service.isAuthenticated());
        authenticate();
        assertEquals(true, result.get());
        assertTrue(ota.service.isAuthenticated());
    }

    @Test
    public void backendCalls_failBeforeAuthenticateAndWithoutNetwork() throws Exception {
        // This runs before authenticate, so the service refuses without a session.
        run(() -> ota.service.getKeys(new Recorder()));
        assertEquals("HTTP_UNAUTHORIZED/ERROR_SDK_NOT_AUTHENTICATED", error.get());
        authenticate();
        // With the server stopped after login, the same call fails as a network error instead.
        ota.server.stop();
        run(() -> ota.service.getKeys(new Recorder()));
        assertEquals("HTTP_NO_NETWORK/ERROR_NETWORK", error.get());
    }

    @Test
    public void getKeys_andGetKey_storeTheServersKeys() throws Exception {
        ota.server.addKey(1, "job-1", "BOX-1", false);
        ota.server.addKey(2, "job-2", "BOX-2", true);
        authenticate();
        List<?> keys = (List<?>) run(() -> ota.service.getKeys(new Recorder()));
        assertEquals(2, keys.size());
        assertEquals(2, ota.service.getLocalKeys().size());
        // Key 2 is the one added with true.
        OtaKey key = (OtaKey) run(() -> ota.service.getKey(2L, new Recorder()));
        assertEquals("job-2", key.getExtId());
        // A single-shot key keeps its server-made virtual keys in the store.
        assertEquals(3, new Select().from(VirtualKey.class).where("Key = ?", ActiveKeyFinder.id(2)).execute().size());
    }

    @Test
    public void getKeys_emptyListWipesTheLocalKeys() throws Exception {
        ota.server.addKey(1, "job-1", "BOX-1", false);
        authenticate();
        run(() -> ota.service.getKeys(new Recorder()));
        // The second fetch gets an empty list, and the local store is emptied to match.
        ota.server.removeKey(1);
        List<?> keys = (List<?>) run(() -> ota.service.getKeys(new Recorder()));
        assertTrue(keys.isEmpty());
        assertTrue(ota.service.getLocalKeys().isEmpty());
    }

    @Test
    public void createKey_storesTheNewKey() throws Exception {
        authenticate();
        // The request has no OTA id, so the server assigns one, and the stored key carries that
        // same id.
        OtaKey key = (OtaKey) run(() -> ota.service.createKey(new OtaKeyRequest(null, "job-9"), new Recorder()));
        assertEquals("job-9", key.getExtId());
        assertEquals(key.getOtaId(), ota.service.getLocalKeys().get(0).getOtaId());
    }

    @Test
    public void enableKey_enablesAndMakesItCurrent() throws Exception {
        ota.server.addKey(7, "job-7", "BOX-7", false);
        authenticate();
        OtaKey key = enable(7);
        assertTrue(key.isEnabled());
        // After enabling, the single stored key is key 7.
        assertEquals(Long.valueOf(7), ota.service.getLocalKeys().get(0).getOtaId());
    }

    @Test
    public void enableKey_unknownKeyReportsTheBackendError() throws Exception {
        authenticate();
        // Key 99 was never added to the server.
        run(() -> ota.service.enableKey(99L, new Recorder()));
        assertEquals("HTTP_NOT_FOUND/ERROR_SDK_OBJECT_NOT_FOUND", error.get());
    }

    @Test
    public void updateKey_changesTheKey_andGenerateTokens_renewTheVirtualKeys() throws Exception {
        ota.server.addKey(3, "job-3", "BOX-3", true);
        authenticate();
        enable(3);
        String before = firstPart(3);
        OtaKey updated = (OtaKey) run(() -> ota.service.updateKey(new OtaKeyRequest(3L, "job-3b"), new Recorder()));
        assertEquals("job-3b", updated.getExtId());
        // Changing the ext id leaves the latest virtual key's first part as it was.
        assertEquals(before, firstPart(3));
        OtaKey key = (OtaKey) run(() -> ota.service.generateTokens(new OtaKeyRequest(3L, null), new Recorder()));
        assertEquals(Long.valueOf(3), key.getOtaId());
        // Renewing tokens changes the latest row's first part. More than three rows remain, so the
        // new rows sit beside the earlier ones.
        assertNotEquals(before, firstPart(3));
        assertTrue(new Select().from(VirtualKey.class).where("Key = ?", ActiveKeyFinder.id(3)).execute().size() > 3);
    }

    @Test
    public void endKey_sendsTheKeyAndFreesTheService() throws Exception {
        ota.server.addKey(4, "job-4", "BOX-4", false);
        authenticate();
        enable(4);
        OtaKey ended = (OtaKey) run(() -> ota.service.endKey(new OtaKeyRequest(4L, "job-4"), new Recorder()));
        assertEquals(Long.valueOf(4), ended.getOtaId());
        // The service is no longer busy, and the server has recorded exactly one ended key.
        assertFalse(ota.service.isOperationInProgress());
        assertEquals(1, ota.server.endedKeys.size());
    }

    @Test
    public void endKey_keyNotStoredFailsWithoutRequest() throws Exception {
        authenticate();
        // Key 5 was never fetched into the store. The error carries HTTP_OK, and the server
        // records no end request.
        run(() -> ota.service.endKey(new OtaKeyRequest(5L, null), new Recorder()));
        assertEquals("HTTP_OK/ERROR_SDK_OBJECT_NOT_FOUND", error.get());
        assertTrue(ota.server.endedKeys.isEmpty());
    }

    @Test
    public void switchToKey_andLoadLocalKeys() throws Exception {
        ota.server.addKey(6, "job-6", "BOX-6", false);
        authenticate();
        OtaKey key = enable(6);
        OtaKey used = (OtaKey) run(() -> ota.service.switchToKey(key, new Recorder()));
        assertEquals(Long.valueOf(6), used.getOtaId());
        assertEquals(Long.valueOf(6), ota.service.getUsedKey().getOtaId());
        // This variant hands the stored keys back through onDataLoaded.
        List<?> local = (List<?>) run(() -> ota.service.getLocalKeys(new Recorder()));
        assertEquals(1, local.size());
    }

    @Test
    public void switchToKey_notEnabledKeyLeavesNoKeyInUse() throws Exception {
        ota.server.addKey(8, "job-8", "BOX-8", false);
        authenticate();
        // Key 8 is stored but not enabled. The switch reports null, which Recorder turns into
        // "none", and no key is in use.
        run(() -> ota.service.getKeys(new Recorder()));
        assertEquals("none", run(() -> ota.service.switchToKey(new OtaKey(8L, null, false, null), new Recorder())));
        assertNull(ota.service.getUsedKey());
    }

    @Test
    public void sendLogActions_uploadsTheSwitchAndClearsTheSyncedRows() throws Exception {
        ota.server.addKey(10, "job-10", "BOX-10", false);
        authenticate();
        OtaKey key = enable(10);
        run(() -> ota.service.switchToKey(key, new Recorder()));
        // The switch records a LogAction row. The test waits until the server holds the upload and
        // the local table is empty.
        ota.await(() -> !ota.server.logs.isEmpty() && new Select().from(LogAction.class).execute().isEmpty());
        assertEquals("switchToKey", ota.server.logs.get(0).get("origin").getAsString());
        assertEquals("EXTERNAL", ota.server.logs.get(0).get("actionType").getAsString());
        assertTrue(new Select().from(LogAction.class).execute().isEmpty());
    }

    @Test
    public void vehicleDataHistory_readsTheStoredSyntheses() throws Exception {
        ota.server.addKey(11, "job-11", "BOX-11", false);
        authenticate();
        OtaKey key = enable(11);
        // A synthesis row as the BLE path stores it after a lock: byte 0 of the raw synthesis says locked.
        VehicleSynthesis row = new VehicleSynthesis();
        // The row is tied to the stored Key that has OTA id 11, which enable() put in the store.
        row.setKey(new Select().from(Key.class).where("OtaId = ?", 11L).executeSingle());
        row.setOperationCode(OtaOperation.LOCK_DOORS);
        row.setOperationState(OtaState.PERFORMED);
        row.setRawSynthesis("01000000");
        row.save();
        List<?> history = (List<?>) run(() -> ota.service.getVehicleDataHistory(key, new Recorder()));
        // The stored row is read back as vehicle data, with the operation and the doors state
        // taken from it.
        OtaVehicleData data = (OtaVehicleData) history.get(0);
        assertEquals(OtaOperation.LOCK_DOORS, data.getOperation());
        assertEquals(DoorsState.LOCKED, data.getDoorsState());
    }

    private static String firstPart(long otaId) {
        // The rows are taken in select order, and the last one counts as the latest.
        List<VirtualKey> keys = new Select().from(VirtualKey.class).where("Key = ?", ActiveKeyFinder.id(otaId)).execute();
        return keys.get(keys.size() - 1).getKeyPartOne();
    }

    /** The store id of the key with this OTA id. */
    private static final class ActiveKeyFinder {
        static Long id(long otaId) {
            // The key must already be stored, by getKeys or enable, before its id is asked for.
            Key key = new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
            return key.getId();
        }
    }
}
