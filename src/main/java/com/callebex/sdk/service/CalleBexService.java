/*
 * One bound Android service implements the SDK's four views (Api, Ble, Core, Nfc). Backend calls
 * pass through onApi onto a single-thread executor and answer through the package's
 * result-callback classes. Vehicle actions pass through perform to the BleManager with a handler
 * per action. Errors from those handlers come back to handleBleError, which may retry once, and
 * syntheses come back to handleSynthesis, which stores and reports them. Static accessors give the
 * package's tasks the handler, executor, backend client and key state. authenticate must come
 * before backend calls, and a key must be set active before BLE actions.
 */
package com.callebex.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.OtaApi;
import com.callebex.sdk.api.ResultCallback;
import com.callebex.sdk.ble.BleManager;
import com.callebex.sdk.ble.VehicleDataCallback;
import com.callebex.sdk.ble.callbacks2.BleEventListener;
import com.callebex.sdk.ble.callbacks2.ConnectionCallback;
import com.callebex.sdk.ble.callbacks2.DisconnectionCallback;
import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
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
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleCallback;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleListener;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The bound OTA service. Every operation runs on one background executor (backend calls and the key
 * store) through the task and result-callback classes of this package; results come back on the main
 * thread through the handler.
 */
public class CalleBexService extends Service implements Api, Ble, Core, Nfc {
    /**
     * onBind returns this binder, and its getService hands the client this very instance.
     */
    private final IBinder binder = new SekorBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so tasks run one at a time and in the order they were submitted; a log
     * written after an action's save is queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until authenticate; onApi checks it when each task runs.
     */
    private OtaApi api;
    /**
     * Written on the executor thread and read from any thread through isAuthenticated, hence
     * volatile.
     */
    private volatile boolean authenticated;
    /**
     * Tasks set it through setBusy; isOperationInProgress reads it from any thread.
     */
    private volatile boolean busy;
    /**
     * The key the store marks current, re-read by refreshKeyState; BLE operations use activeKey
     * instead.
     */
    private Key currentKey;
    private Key activeKey;
    /**
     * Listeners are keyed by the caller's id, so registering again with the same id replaces the
     * earlier listener.
     */
    private final SparseArray<BleListener> bleListeners = new SparseArray<>();
    /** Retries already made per BLE operation label. */
    private final Map<String, Integer> bleRetries = new HashMap<>();
    /**
     * One retry per operation label; a second retryable error goes to the caller.
     */
    private static final int MAX_BLE_RETRIES = 1;
    private static final EnumSet<BleError> RETRIED_ERRORS = EnumSet.of(BleError.OUT_OF_RANGE, BleError.NOT_CONNECTED,
            BleError.CONNECTION_ERROR, BleError.TIME_OUT_ACTION, BleError.DEVICE_NOT_FOUND);
    /**
     * Created in onCreate, so the Ble methods need the service to have been created first.
     */
    private BleManager bleManager;
    /**
     * Taken from the last synthesis; it becomes null when that record is too short to carry a
     * voltage.
     */
    private Float batteryVoltage;
    /** The last synthesis stored, until the end of the action it follows has set its state. */
    private VehicleSynthesis lastSynthesis;

    /** What a client gets from bindService. */
    public class SekorBinder extends Binder {
        public CalleBexService getService() {
            return CalleBexService.this;
        }
    }

    /** An operation to run again after a BLE error. */
    public abstract static class PendingAction {
        /**
         * Re-sends the same operation with the arguments it was first given.
         */
        public abstract void perform();
    }

    /** Who asked for a logged action. */
    public enum CallSource {
        /**
         * recordBleAction always logs BLE calls as EXTERNAL.
         */
        EXTERNAL, INTERNAL
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BleEvents receives the box's action events and Bluetooth state changes and passes them
        // on to the registered listeners.
        bleManager = new BleManager(this, new BleEvents());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Tasks already queued still run, but the executor refuses any submitted after this.
        executor.shutdown();
        super.onDestroy();
    }

    // ---- Api

    @Override
    public void authenticate(String env, final AuthenticateCallback callback) {
        // The client is assigned on the caller's thread before the task is queued, so any onApi
        // task that runs after this sees it.
        api = new OtaApi(Url.fromEnv(env).getBaseUrl(this));
        executor.execute(() -> api.authenticate(new ResultCallback() {
            @Override
            public void success(Object result) {
                // Set before the callback is posted, so isAuthenticated is already true when
                // onAuthenticated runs.
                authenticated = true;
                handler.post(callback::onAuthenticated);
            }

            @Override
            public void failure(HttpStatus status, ApiCode code) {
                // On failure, authenticated keeps its earlier value.
                notifyFailure(CalleBexService.this, callback, status, code);
            }
        }));
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void getKeys(GetKeysCallback callback) {
        onApi(callback, a -> a.getKeys(new GetKeysResultCallback(this, callback)));
    }

    @Override
    public void getKey(Long otaId, GetKeyCallback callback) {
        onApi(callback, a -> a.getKey(otaId, new GetKeyResultCallback(this, callback)));
    }

    @Override
    public void createKey(OtaKeyRequest request, CreateKeyCallback callback) {
        onApi(callback, a -> a.createKey(request, new CreateKeyResultCallback(this, callback)));
    }

    @Override
    public void updateKey(OtaKeyRequest request, UpdateKeyCallback callback) {
        // The update is sent to the key named by the request's OTA id.
        onApi(callback, a -> a.updateKey(request.getOtaId(), request, new UpdateKeyResultCallback(this, callback)));
    }

    @Override
    public void enableKey(Long otaId, EnableKeyCallback callback) {
        enableKey(new OtaKeyRequest.EnableKeyBuilder(otaId).create(), callback);
    }

    @Override
    public void enableKey(OtaKeyRequest request, EnableKeyCallback callback) {
        onApi(callback, a -> a.enableKey(request.getOtaId(), new EnableKeyResultCallback(this, callback)));
    }

    @Override
    public void endKey(OtaKeyRequest request, EndKeyCallback callback) {
        // Runs as an EndKeyTask on the executor rather than through onApi.
        executor.execute(new EndKeyTask(this, request, callback));
    }

    @Override
    public void generateTokens(OtaKeyRequest request, GenerateTokensCallback callback) {
        onApi(callback, a -> a.generateTokens(request.getOtaId(), new GenerateTokensResultCallback(this, callback)));
    }

    /** Runs a backend call on the executor; before authenticate there is no backend to call. */
    private void onApi(ApiErrorCallback callback, Consumer<OtaApi> call) {
        // The null check is made when the task runs, not when it is queued. On null, the callback
        // receives HTTP_UNAUTHORIZED with ERROR_SDK_NOT_AUTHENTICATED on the main thread.
        executor.execute(() -> {
            if (api == null) {
                notifyFailure(this, callback, HttpStatus.HTTP_UNAUTHORIZED, ApiCode.ERROR_SDK_NOT_AUTHENTICATED);
            } else {
                call.accept(api);
            }
        });
    }

    // ---- Ble

    @Override
    public void registerBleEvents(int id, BleListener listener) {
        bleListeners.put(id, listener);
    }

    @Override
    public boolean isConnectedToVehicle() {
        return bleManager.isConnected();
    }

    @Override
    public void connect(BleConnectionCallback callback) {
        // The default is a limited scan, so a box that is not found ends in an error instead of
        // waiting.
        connect(true, callback);
    }

    @Override
    public void connect(boolean limitedScan, final BleConnectionCallback callback) {
        // The key is read once into a local variable, so the check and the BLE name use the same
        // key even if the active key changes in between.
        Key key = activeKey;
        if (key == null || key.getVehicle() == null) {
            bleFailed(callback, BleError.KEY_INVALID);
            return;
        }
        // The RSSI values are dropped; callers only learn whether the connection succeeded or
        // which error occurred.
        bleManager.connect(key.getVehicle().getBleName(), limitedScan, new ConnectionCallback() {
            @Override
            public void onConnected(int connectionRssi) {
                callback.onConnected();
            }

            @Override
            public void onConnectionError(int connectionRssi, BleError error) {
                callback.onBleError(error);
            }
        });
    }

    @Override
    public void disconnect(final BleDisconnectionCallback callback) {
        bleManager.disconnect(new DisconnectionCallback() {
            @Override
            public void onDisconnected() {
                callback.onDisconnected();
            }

            @Override
            public void onSdkBleError(BleError error) {
                callback.onBleError(error);
            }
        });
    }

    @Override
    public void getVehicleData(final BleVehicleDataCallback callback) {
        // Without an active key the caller gets KEY_INVALID on the main thread.
        final Key key = activeKey;
        if (key == null) {
            bleFailed(callback, BleError.KEY_INVALID);
            return;
        }
        bleManager.getVehicleData(new VehicleDataCallback(key) {
            @Override
            public void onVehicleData(VehicleSynthesis vehicleSynthesis) {
                // Success goes through handleSynthesis under the label "getVehicleData", which
                // saves, logs and reports the synthesis; errors go straight to the caller with no
                // retry.
                handleSynthesis(CalleBexService.this, "getVehicleData", callback, vehicleSynthesis);
            }

            @Override
            public void onSynthesisError(BleError error) {
                callback.onBleError(error);
            }
        });
    }

    @Override
    public void lockDoors(BleLockDoorsCallback callback) {
        lockDoors(false, callback);
    }

    @Override
    public void lockDoors(boolean keepEngine, BleLockDoorsCallback callback) {
        perform(VehicleAction.LOCK_DOORS, new LockDoorsHandler(this, callback, keepEngine));
    }

    /** The unlock of the app and of the retries: the engine is disabled after it on a low car battery. */
    @Override
    public void unlockDoors(boolean keepEngine, BleUnlockDoorsCallback callback) {
        // Sets forceUnlock to false, so the unlock takes the battery-checking handler path.
        unlockDoors(false, keepEngine, callback);
    }

    /** forceUnlock: the plain unlock, with no battery check. */
    @Override
    public void unlockDoors(boolean forceUnlock, boolean keepEngine, BleUnlockDoorsCallback callback) {
        // The plain handler skips the battery check; the other handler gets false as its extra
        // flag.
        perform(VehicleAction.UNLOCK_DOORS, forceUnlock
                ? new UnlockDoorsPlainHandler(this, callback, keepEngine)
                : new UnlockDoorsHandler(this, callback, false, keepEngine));
    }

    @Override
    public void enableEngine(BleEnableEngineCallback callback) {
        enableEngine(false, callback);
    }

    @Override
    public void enableEngine(boolean keepEngine, BleEnableEngineCallback callback) {
        perform(VehicleAction.ENABLE_ENGINE, new EnableEngineHandler(this, callback, keepEngine));
    }

    @Override
    public void disableEngine(boolean keepEngine, BleDisableEngineCallback callback) {
        perform(VehicleAction.DISABLE_ENGINE, new DisableEngineHandler(this, callback, keepEngine));
    }

    @Override
    public void unnamedActionOne(boolean keepEngine, BleUnnamedActionOneCallback callback) {
        perform(VehicleAction.UNNAMED_ACTION_ONE, new UnnamedActionOneHandler(this, callback, keepEngine));
    }

    @Override
    public void unnamedActionTwo(boolean keepEngine, BleUnnamedActionTwoCallback callback) {
        perform(VehicleAction.UNNAMED_ACTION_TWO, new UnnamedActionTwoHandler(this, callback, keepEngine));
    }

    @Override
    public void unnamedActionThree(boolean keepEngine, BleUnnamedActionThreeCallback callback) {
        perform(VehicleAction.UNNAMED_ACTION_THREE, new UnnamedActionThreeHandler(this, callback, keepEngine));
    }

    @Override
    public void unnamedActionFour(boolean keepEngine, BleUnnamedActionFourCallback callback) {
        perform(VehicleAction.UNNAMED_ACTION_FOUR, new UnnamedActionFourHandler(this, callback, keepEngine));
    }

    @Override
    public void unnamedActionFive(boolean keepEngine, BleUnnamedActionFiveCallback callback) {
        perform(VehicleAction.UNNAMED_ACTION_FIVE, new UnnamedActionFiveHandler(this, callback, keepEngine));
    }

    @Override
    public void unnamedActionSix(boolean keepEngine, BleUnnamedActionSixCallback callback) {
        perform(VehicleAction.UNNAMED_ACTION_SIX, new UnnamedActionSixHandler(this, callback, keepEngine));
    }

    /** Sends the action with the key in use, whose single-shot virtual key signs it. */
    private void perform(VehicleAction action, AbstractCallbackHandler handler) {
        // Both an active key and its single-shot virtual key are required; the KEY_INVALID error
        // is posted to the action's own handler on the main thread.
        Key key = activeKey;
        if (key == null || key.getSingleShot() == null) {
            this.handler.post(() -> handler.onBleError(BleError.KEY_INVALID));
            return;
        }
        bleManager.doVehicleAction(key, action, true, handler, true);
    }

    private void bleFailed(final BleCallback callback, final BleError error) {
        handler.post(() -> callback.onBleError(error));
    }

    /** Relays the link's state and the box's answers to every registered BleListener. */
    private final class BleEvents implements BleEventListener {
        @Override
        public void onActionPerformed(EventValue event) {
            // Byte 0 of the event is the action code and byte 1 the result: 0 gives RECEIVED, 1
            // gives PERFORMED and any other value gives FAILED. For example [0x01, 1] maps to
            // LOCK_DOORS with PERFORMED. An unknown code or an unnamed action reaches the
            // listeners with a null operation.
            VehicleAction action = VehicleAction.fromValue(event.getEvent().get(0));
            int code = event.getEvent().get(1);
            OtaState state = code == 0 ? OtaState.RECEIVED : code == 1 ? OtaState.PERFORMED : OtaState.FAILED;
            VehicleSynthesis stored = lastSynthesis;
            // The synthesis read after the action came before the action's end: it is stored again with the state.
            if (code != 0 && stored != null && stored.getOperationState() == null && action != null
                    && stored.getOperationCode() == action.getOperation()) {
                stored.setOperationState(state);
                // The save is queued on the executor so that the store write stays off the main
                // thread.
                executor.execute(stored::save);
            }
            for (int i = 0; i < bleListeners.size(); i++) {
                bleListeners.valueAt(i).onActionPerformed(action == null ? null : action.getOperation(), state);
            }
        }

        @Override
        public void onBluetoothStateChanged(BluetoothState currentState, BluetoothState previousState) {
            for (int i = 0; i < bleListeners.size(); i++) {
                bleListeners.valueAt(i).onBluetoothStateChanged(currentState, previousState);
            }
        }
    }

    // ---- Core

    @Override
    public void switchToKey(Long otaId) {
        // Without a callback the key is in use when the call returns: the app connects with it right after.
        new SwitchKeyTask(this, new OtaKey(otaId, null, false, null), null).run();
    }

    @Override
    public void switchToKey(OtaKey key, SwitchToKeyCallback callback) {
        // Runs as a SwitchKeyTask on the executor; the callback form does not block the caller.
        executor.execute(new SwitchKeyTask(this, key, callback));
    }

    @Override
    public OtaKey getUsedKey() {
        // Converts the key that BLE operations use, not currentKey.
        return DtoConverter.convertKey(activeKey);
    }

    @Override
    public boolean isOperationInProgress() {
        return busy;
    }

    @Override
    public List<OtaKey> getLocalKeys() {
        // Queries the store on the calling thread; the DataLoader form does the same work on the
        // executor instead.
        List<Key> keys = new Select().from(Key.class).execute();
        return DtoConverter.convertKeys(keys);
    }

    @Override
    public void getLocalKeys(DataLoader loader) {
        executor.execute(new LoadLocalKeysTask(this, loader));
    }

    @Override
    public List<OtaVehicleData> getVehicleDataHistory(OtaKey key) {
        // Finds the key by its OTA id; when there is no stored key the list comes back empty. Each
        // synthesis row of the key becomes one entry, in the order the query returns them.
        Key stored = ActiveKeyStore.findByOtaId(key.getOtaId());
        List<OtaVehicleData> out = new ArrayList<>();
        if (stored != null) {
            List<VehicleSynthesis> rows = new Select().from(VehicleSynthesis.class).where("Key = ?", stored.getId()).execute();
            for (VehicleSynthesis row : rows) {
                out.add(new OtaVehicleData(row.getOperationCode(), row.getOperationState(), row.getDoorsState()));
            }
        }
        return out;
    }

    @Override
    public void getVehicleDataHistory(OtaKey key, DataLoader loader) {
        executor.execute(new LoadVehicleDataHistoryTask(this, key, loader));
    }

    // ---- what the tasks and callbacks of this package reach

    static Handler getHandler(CalleBexService service) {
        return service.handler;
    }

    static ExecutorService getExecutor(CalleBexService service) {
        return service.executor;
    }

    static OtaApi getApi(CalleBexService service) {
        return service.api;
    }

    /** Hands a backend failure to the caller's callback, if any, on the main thread. */
    static void notifyFailure(CalleBexService service, final ApiErrorCallback callback, final HttpStatus status, final ApiCode code) {
        // With a null callback the failure is dropped.
        if (callback != null) {
            service.handler.post(() -> callback.onApiError(status, code));
        }
    }

    /** The key store and the backend calls block, so they must not run on the main thread. */
    static void assertBackgroundThread(CalleBexService service) {
        // Looper comparison: the executor's thread has no Looper, so tasks on it pass, while a
        // call on the main thread throws IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not run on the main thread");
        }
    }

    /**
     * This check, ensureSdkReady, prepareKeyStore and prepareSynthesis all come down to the same
     * main-thread check.
     */
    static void assertDbThread(CalleBexService service) {
        assertBackgroundThread(service);
    }

    static void ensureSdkReady(CalleBexService service) {
        assertBackgroundThread(service);
    }

    static void prepareKeyStore(CalleBexService service) {
        assertDbThread(service);
    }

    static void prepareSynthesis(CalleBexService service) {
        assertDbThread(service);
    }

    static void setBusy(CalleBexService service, boolean busy) {
        service.busy = busy;
    }

    static Key getCurrentKey(CalleBexService service) {
        return service.currentKey;
    }

    static void setCurrentKey(CalleBexService service, Key key) {
        service.currentKey = key;
    }

    static void clearCurrentKey(CalleBexService service) {
        service.currentKey = null;
    }

    /** Re-reads the current key from the store, which the task about to run may change. */
    static void refreshKeyState(CalleBexService service) {
        // getActive returns null when no stored key is marked current, which clears currentKey.
        service.currentKey = ActiveKeyStore.getActive();
    }

    static Key getActiveKey(CalleBexService service) {
        return service.activeKey;
    }

    static void setActiveKey(CalleBexService service, Key key) {
        service.activeKey = key;
    }

    static void clearActiveKey(CalleBexService service) {
        service.activeKey = null;
    }

    /** Logs one call for the backend (LogActionTask stores it and sends what is pending). */
    static void recordRequest(CalleBexService service, String origin, String targetId, CallSource source,
                              String targetType, String detail, boolean success) {
        // The log task is queued behind any work already submitted, so it runs after earlier
        // saves.
        service.executor.execute(new LogActionTask(service, origin, source, targetId, targetType, detail, success));
    }

    /**
     * A BLE error: errors a new attempt can cure (the box out of reach, the link lost or slow) run the
     * operation's retry, reconnecting first, up to MAX_BLE_RETRIES times; then the caller hears it.
     */
    static void handleBleError(final CalleBexService service, final String label, final BleCallback callback,
                               final BleError error, final PendingAction retry) {
        // Retries are counted per label. Example: OUT_OF_RANGE on "lockDoors" finds done = 0, so
        // the count becomes 1 and the action is retried. If OUT_OF_RANGE comes again, done = 1 is
        // no longer below 1, so the error goes to the caller. An error such as KEY_INVALID is not
        // in RETRIED_ERRORS and reaches the caller at once.
        Integer tries = service.bleRetries.get(label);
        int done = tries == null ? 0 : tries;
        if (RETRIED_ERRORS.contains(error) && done < MAX_BLE_RETRIES) {
            service.bleRetries.put(label, done + 1);
            if (service.bleManager.isConnected()) {
                retry.perform();
            } else {
                // Reconnects with a limited scan first. If that connection fails, the call comes
                // back here with the same label, and since the count is already 1 the connection
                // error goes to the caller.
                service.connect(new BleConnectionCallback() {
                    @Override
                    public void onConnected() {
                        retry.perform();
                    }

                    @Override
                    public void onBleError(BleError connectionError) {
                        handleBleError(service, label, callback, connectionError, retry);
                    }
                });
            }
            return;
        }
        // The count is cleared so that the next operation with this label starts with a fresh
        // retry.
        service.bleRetries.remove(label);
        recordBleAction(service, label, error.name(), false);
        // The callback is called on the current thread, not posted; with no callback the failure
        // is only logged.
        if (callback != null) {
            callback.onBleError(error);
        }
    }

    /** The box's synthesis after an operation: stored, its car battery kept, and handed to the caller. */
    static void handleSynthesis(CalleBexService service, String label, BleCallback callback, VehicleSynthesis synthesis) {
        // A success clears the label's retry count. The row is marked NEW for upload and saved on
        // the executor. It is also kept as lastSynthesis so that BleEvents can stamp it with the
        // action's final state.
        service.bleRetries.remove(label);
        synthesis.setSyncState(SyncState.NEW);
        service.executor.execute(synthesis::save);
        service.lastSynthesis = synthesis;
        Synthesis parsed = synthesis.getSynthesis();
        service.batteryVoltage = parsed.getBatteryVoltage();
        recordBleAction(service, label, synthesis.getRawSynthesis(), true);
        if (callback != null) {
            // Mileage comes from the record's tenths, e.g. bytes 00 00 30 39 give 12345 tenths, so
            // 1234.5. The date is the time of receipt, and the fields not filled here are null or
            // 0.
            callback.onVehicleDataUpdated(new OtaLastVehicleData(parsed.getMileage(), parsed.getOdometerUnit(),
                    parsed.getEnergyLevel(), parsed.getFuelUnit(), new Date(), null, null, 0f, null));
        }
    }

    /** The car battery's voltage from the last synthesis; null before any. */
    static Float getBatteryVoltage(CalleBexService service) {
        return service.batteryVoltage;
    }

    private static void recordBleAction(CalleBexService service, String label, String detail, boolean success) {
        // The target is the active key's OTA id as text, or null when no key is in use; every BLE
        // entry has the target type "vehicle".
        Key key = service.activeKey;
        recordRequest(service, label, key == null ? null : String.valueOf(key.getOtaId()), CallSource.EXTERNAL, "vehicle", detail, success);
    }
}
