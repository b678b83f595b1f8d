/*
 * connect refuses when Bluetooth is off or a link exists or is being made, and otherwise scans;
 * the link then goes SCANNING, CONNECTING, CONNECTED, with each move told to the event listener.
 * The link counts as up only once the box's service is found and notifications of its event and
 * RTC characteristics are switched on. GATT reads and writes pass through CommandQueue, which the
 * GATT answers advance. Box events go through EventCallback, whose end of an action can wait for
 * SynthesisHandler's read. The state, the action flag and the running action's callback are shared
 * with this package's helpers through the static accessors.
 */
package com.callebex.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.ble.callbacks2.BleEventListener;
import com.callebex.sdk.ble.callbacks2.ConnectionCallback;
import com.callebex.sdk.ble.callbacks2.DisconnectionCallback;
import com.callebex.sdk.ble.callbacks2.RssiCallback;
import com.callebex.sdk.ble.callbacks2.RtcTimeCallback;
import com.callebex.sdk.ble.callbacks2.VehicleSynthesisCallback;
import com.callebex.sdk.ble.exception.BleOperationException;
import com.callebex.sdk.ble.gatt.GattCallbackList;
import com.callebex.sdk.ble.gatt.callback.GattCallback;
import com.callebex.sdk.ble.gatt.command.GattReadCommand;
import com.callebex.sdk.ble.handler.AbstractCallbackHandler;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexCodec;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.ArrayDeque;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;

/**
 * The BLE engine: finds the box of the key in use by its advertised name, holds the GATT link to it,
 * runs the GATT steps one at a time, sends vehicle actions (two token writes) and routes what the box
 * notifies (events, RTC time, synthesis) to the running action's callbacks. It runs on the main
 * thread: the scan, GATT and timer callbacks are posted there.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /**
     * Id under which the action timer is started in prepareVehicleAction and stopped in
     * finishAction.
     */
    private static final int ACTION_TIMER = 1;
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the box send a characteristic's notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * Scan and GATT answers are posted to this main-thread handler before they touch any field.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts DISCONNECTED; transitionTo swaps it with getAndSet, so the old state is known in the
     * same step.
     */
    private final AtomicReference<BluetoothState> state = new AtomicReference<>(BluetoothState.DISCONNECTED);
    /** Set while a vehicle action waits for the box's answers. */
    private final AtomicBoolean actionPending = new AtomicBoolean(false);
    private final CommandQueue commandQueue = new CommandQueue();
    private final TimerHost timerManager = new TimerHost(this);
    private final SynthesisHandler synthesisHandler = new SynthesisHandler();
    private final SynthesisOwner synthesisOwner = new SynthesisOwner(this);
    private final ProgressOwner progressOwner = new ProgressOwner();
    private final EventCallback eventCallback = new EventCallback();
    private final ConnectionNotifier connectionListener = new ConnectionNotifier();
    /**
     * Returned by getActionCallback while no action has set actionCallback, so box events always
     * have a receiver.
     */
    private final ActionCallback idleActionCallback = new ActionListener(this);
    private final BleScanner scanner = new LeScanner(new ScanEvents());
    private final BluetoothGattCallback gattCallback = new GattEvents();
    private final BleEventListener eventListener;
    private ActionCallback actionCallback;
    /**
     * Both callbacks are swapped back to fresh listeners once an attempt ends (finishConnecting,
     * linkClosed, onDisconnectFailed), so a finished caller hears nothing more.
     */
    private ConnectionCallback connectionCallback = new ConnectionListener(this);
    private DisconnectionCallback disconnectionCallback = new DisconnectionListener(this);
    private final RssiCallback rssiCallback = new RssiListener(this);
    private final RtcTimeCallback rtcCallback = new RtcTimeListener(this);
    private boolean rtcResetPending;
    private volatile boolean hasOtherEvents;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * Signal strength of the advertisement that led to the link, passed to every connection
     * callback; it keeps the last found box's value and is 0 before any box is found.
     */
    private int connectionRssi;
    /**
     * Key that synthesis reads are tagged with; set by standalone reads and by setKey.
     */
    private Key key;

    public BleManager(Context context, BleEventListener listener) {
        // Only the application context is kept, so the manager holds no Activity; connectGatt uses
        // it.
        this.context = context.getApplicationContext();
        // A null listener is replaced, so transitionTo and EventCallback call eventListener
        // without checks.
        this.eventListener = listener != null ? listener : new BleEventAdapter(this);
    }

    public boolean isConnected() {
        return state.get() == BluetoothState.CONNECTED;
    }

    /** Scans (for a limited time, or until found) for the box advertising bleName, then opens the GATT link to it. */
    public void connect(String bleName, boolean limitedScan, final ConnectionCallback callback) {
        // getDefaultAdapter gives null on a device without Bluetooth, which is handled the same as
        // Bluetooth being off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BleError refused;
        // Checked in this order: Bluetooth off, then already connected, then any other state but
        // DISCONNECTED (e.g. scanning or connecting) as an attempt in progress.
        if (adapter == null || !adapter.isEnabled()) {
            refused = BleError.BLUETOOTH_OFF;
        } else if (state.get() == BluetoothState.CONNECTED) {
            refused = BleError.ALREADY_CONNECTED;
        } else if (state.get() != BluetoothState.DISCONNECTED) {
            refused = BleError.OPERATION_IN_PROGRESS;
        } else {
            refused = null;
        }
        if (refused != null) {
            // The refusal is posted rather than called directly, and connectionCallback is left as
            // it is, so a running attempt keeps its own callback.
            handler.post(() -> callback.onConnectionError(connectionRssi, refused));
            return;
        }
        // Stored before the scan starts, as ConnectionNotifier reads it when the box is found or
        // the attempt fails.
        connectionCallback = callback;
        transitionTo(this, BluetoothState.SCANNING);
        // Progress goes 1 of 3 here, 2 of 3 when the box is found and 3 of 3 when the link is up.
        handler.post(new ProgressForwarder(progressOwner, 1, 3));
        scanner.startScan(bleName, limitedScan);
    }

    public void disconnect(DisconnectionCallback callback) {
        disconnectionCallback = callback;
        // The callback is kept at once, so linkClosed or onDisconnectFailed can hand it the result
        // and then swap in a fresh listener.
        handler.post(new DisconnectRunnable(this, callback));
    }

    /** Sends a vehicle action with the key's single-shot virtual key; callback hears the box's answers. */
    public void doVehicleAction(Key key, VehicleAction action, boolean needsFollowUp, AbstractCallbackHandler callback,
                                boolean expectsResponse) {
        // Posted, so the action's checks and writes run on the handler's thread after this
        // returns.
        handler.post(new VehicleActionRunnable(this, key, action, key.getSingleShot(), needsFollowUp, callback, expectsResponse));
    }

    /** Reads the box's synthesis for the callback's key. */
    public void getVehicleData(VehicleDataCallback callback) {
        // A standalone read with a response: the link must be up, and the callback's key becomes
        // the key of the read.
        performVehicleAction(callback.key, true, true, callback);
    }

    /**
     * Queues a synthesis read. standalone: a read of its own, which needs the link up (after an
     * action, the action's checks were made). Without expectsResponse the synthesis is only logged.
     */
    public void performVehicleAction(Key key, boolean standalone, boolean expectsResponse, final VehicleSynthesisCallback callback) {
        try {
            if (standalone) {
                if (!isConnected()) {
                    throw new BleOperationException(BleError.NOT_CONNECTED, "no link to the box");
                }
                // Only a standalone read sets the key; a read after an action keeps the key set
                // earlier, e.g. through setKey.
                this.key = key;
            }
            // A null pending makes onSynthesis2Received fall back to a VehicleDataListener for the
            // current key.
            synthesisHandler.pending = expectsResponse ? callback : null;
            // The read uses the gatt of this moment; its answer comes through onCharacteristicRead
            // and CommandQueue.complete to SynthesisForwarder.
            commandQueue.enqueue(new GattReadCommand(gatt, BleUuids.SERVICE_UUID, BleUuids.SYNTHESIS_UUID,
                    new SynthesisForwarder(synthesisOwner)));
        } catch (BleOperationException e) {
            OtaLogger.log(Log.WARN, TAG, "getVehicleData :: " + e.getMessage());
            // The error is posted; besides NOT_CONNECTED, it can come from a step that could not
            // start, after which the queue has been cleared.
            handler.post(() -> callback.onVehicleDataError(e.getError()));
        }
    }

    /**
     * A limited scan cannot be stopped: it ends on its own. A stopped scan ends the connection
     * attempt, whose callback hears OPERATION_ABORTED.
     */
    public void cancelScan() {
        // The state check keeps a scan that already found its box, now CONNECTING, from being
        // reported as aborted.
        if (scanner.stopScanning() && state.get() == BluetoothState.SCANNING) {
            transitionTo(this, BluetoothState.DISCONNECTED);
            connectionListener.notifyConnectionFailed(null, BleError.OPERATION_ABORTED);
            finishConnecting(this);
        }
    }

    public void onDisconnectFailed() {
        // Captured before the swap, so the posted error reaches the caller's callback rather than
        // the fresh listener.
        final DisconnectionCallback callback = disconnectionCallback;
        disconnectionCallback = new DisconnectionListener(this);
        handler.post(() -> callback.onSdkBleError(BleError.NOT_CONNECTED));
    }

    // ---- what the engine's helpers of this package reach

    static void setHasOtherEvents(BleManager m, boolean hasOtherEvents) {
        m.hasOtherEvents = hasOtherEvents;
    }

    static ActionCallback getRunningActionCallback(BleManager m) {
        return m.actionCallback;
    }

    static EventCallback getEventCallback(BleManager m) {
        return m.eventCallback;
    }

    static ActionCallback getActionCallback(BleManager m) {
        return m.actionCallback != null ? m.actionCallback : m.idleActionCallback;
    }

    static void setActionCallback(BleManager m, ActionCallback callback) {
        m.actionCallback = callback;
    }

    static boolean isRtcResetPending(BleManager m) {
        return m.rtcResetPending;
    }

    static RtcTimeCallback getRtcCallback(BleManager m) {
        return m.rtcCallback;
    }

    /** Forgets what the last exchange left behind. */
    static void clearConnectionState(BleManager m) {
        m.hasOtherEvents = false;
    }

    /** Fails with error when the link is in the given state. */
    static void failIfInState(BleManager m, BluetoothState inState, BleError error) throws BleOperationException {
        // e.g. failIfInState(m, SCANNING, OPERATION_IN_PROGRESS) throws while a scan runs and
        // passes in any other state.
        if (m.state.get() == inState) {
            throw new BleOperationException(error, "link is " + inState);
        }
    }

    static AtomicReference<BluetoothState> getStateRef(BleManager m) {
        return m.state;
    }

    /** Moves the link to a new state and tells the event listener. */
    static void transitionTo(BleManager m, final BluetoothState newState) {
        final BluetoothState old = m.state.getAndSet(newState);
        // The listener hears only real changes, posted with the new and old states; moving
        // CONNECTING to CONNECTING posts nothing.
        if (old != newState) {
            m.handler.post(() -> m.eventListener.onBluetoothStateChanged(newState, old));
        }
    }

    static Handler getHandler(BleManager m) {
        return m.handler;
    }

    static ConnectionNotifier getConnectionListener(BleManager m) {
        return m.connectionListener;
    }

    static BluetoothDevice getDevice(BleManager m) {
        return m.device;
    }

    /** The connection attempt is over: its callback hears nothing more. */
    static void finishConnecting(BleManager m) {
        m.connectionCallback = new ConnectionListener(m);
    }

    static AtomicBoolean getActionPending(BleManager m) {
        return m.actionPending;
    }

    static CommandQueue getCommandQueue(BleManager m) {
        return m.commandQueue;
    }

    static void setDisconnectionCallback(BleManager m, DisconnectionCallback callback) {
        m.disconnectionCallback = callback;
    }

    static BluetoothGatt getGatt(BleManager m) {
        return m.gatt;
    }

    static TimerManager getTimerManager(BleManager m) {
        return m.timerManager;
    }

    static int getTimerDelay(BleManager m) {
        return 10000;
    }

    static SynthesisHandler getSynthesisHandler(BleManager m) {
        return m.synthesisHandler;
    }

    /** An action needs the link up and no other action running; its answers are awaited from now. */
    static void prepareVehicleAction(BleManager m) throws BleOperationException {
        // The link is checked first, so NOT_CONNECTED leaves the action flag untouched.
        if (!m.isConnected()) {
            throw new BleOperationException(BleError.NOT_CONNECTED, "no link to the box");
        }
        // compareAndSet tests and sets the flag in one step: of two actions, the second gets
        // OPERATION_IN_PROGRESS and the first keeps its flag.
        if (!m.actionPending.compareAndSet(false, true)) {
            throw new BleOperationException(BleError.OPERATION_IN_PROGRESS, "another action is running");
        }
        // Started at once: a timer left over from an earlier action must not outlive it.
        new StartTimerRunnable(m.timerManager, ACTION_TIMER).run();
    }

    static void setKey(BleManager m, Key key) {
        m.key = key;
    }

    /** Ends the action (unless the error is that another one runs) and tells its caller. */
    static void reportError(BleManager m, String origin, final AbstractCallbackHandler callback, final BleOperationException e) {
        OtaLogger.log(Log.WARN, TAG, origin + " :: " + e.getError() + ", " + e.getMessage());
        // That error means the flag belongs to the action already running; finishing here would
        // clear that action's flag, timer and callback.
        if (e.getError() != BleError.OPERATION_IN_PROGRESS) {
            finishAction(m);
        }
        m.handler.post(() -> callback.onBleError(e.getError()));
    }

    static void onActionTimeout(BleManager m) {
        // A timer that fires after the action ended finds the flag cleared and does nothing.
        if (m.actionPending.get()) {
            getActionCallback(m).onActionError(BleError.TIME_OUT_ACTION, false);
        }
    }

    private static void finishAction(BleManager m) {
        // getAndSet clears the flag and stops the timer only if an action was pending; the
        // callback and the deferred end are cleared in every case, so a late synthesis cannot end
        // an action that is over.
        if (m.actionPending.getAndSet(false)) {
            m.timerManager.stopTimer(ACTION_TIMER);
        }
        m.actionCallback = null;
        m.synthesisHandler.afterSynthesis = null;
    }

    /** A characteristic the box notified, as CharacteristicTask receives it. */
    static final class CharacteristicData {
        private final UUID uuid;
        private final byte[] value;

        CharacteristicData(UUID uuid, byte[] value) {
            this.uuid = uuid;
            this.value = value;
        }

        UUID getUuid() {
            return uuid;
        }

        byte[] getValue() {
            return value;
        }
    }

    /** Tells the running connection's callback how it ended. */
    final class ConnectionNotifier {
        /**
         * Reads connectionCallback at the time of the call, so it has to run before
         * finishConnecting swaps that callback.
         */
        void notifyConnectionFailed(BluetoothDevice device, BleError error) {
            connectionCallback.onConnectionError(connectionRssi, error);
        }

        void notifyConnected() {
            connectionCallback.onConnected(connectionRssi);
        }
    }

    /**
     * Reads the box's events: byte 0 the action code, byte 1 the state (0 received, 1 performed,
     * 2 failed), byte 2 why it failed (1 key invalid, 2 key deprecated, 3 key too late).
     */
    final class EventCallback {
        void onEventReceived(EventValue event) {
            // Every event reaches the listener, including events of other action codes.
            eventListener.onActionPerformed(event);
            ActionCallback callback = getActionCallback(BleManager.this);
            EventByte bytes = event.getEvent();
            // An event of another action code goes to onOtherOperation and neither ends nor
            // advances the running action.
            if (VehicleAction.fromValue(bytes.get(0)) != callback.expectedAction) {
                callback.onOtherOperation(event);
                return;
            }
            // True from onTokenPart2Written until the synthesis arrives, so the answers tell the
            // receiver that more is due.
            boolean other = synthesisHandler.expected;
            if (bytes.get(1) == 0) {
                callback.onActionReceived(other);
                return;
            }
            // e.g. with no synthesis due, [code, 2, 1] ends with KEY_INVALID, [code, 2, 0] with
            // onActionPerformed(false) and [code, 1, 0] with onActionPerformed(true); a byte 2 of
            // 0 or any other value gives no error.
            final BleError error = bytes.get(2) == 1 ? BleError.KEY_INVALID : bytes.get(2) == 2 ? BleError.KEY_DEPRECATED
                    : bytes.get(2) == 3 ? BleError.KEY_TOO_LATE : null;
            final boolean success = bytes.get(1) == 1;
            // Kept for the synthesis built after this event, which records it as the operation's
            // state.
            synthesisHandler.actionState = success ? OtaState.PERFORMED : OtaState.FAILED;
            Runnable end = () -> {
                // The action is finished before its callback runs: the callback is held in a
                // local, and the caller can start the next action from it without getting
                // OPERATION_IN_PROGRESS.
                finishAction(BleManager.this);
                if (error != null) {
                    callback.onActionError(error, false);
                } else {
                    callback.onActionPerformed(success, false);
                }
            };
            // With the synthesis still due, the action ends once it came, so that the caller has
            // the car's state when it hears the result.
            if (other) {
                synthesisHandler.afterSynthesis = end;
            } else {
                end.run();
            }
        }

        void onSynthesis(VehicleSynthesis vehicleSynthesis) {
            // The flag tells the receiver whether an action still waits for answers.
            getActionCallback(BleManager.this).onVehicleCsmDataReceived(vehicleSynthesis, actionPending.get());
        }
    }

    /** Turns a synthesis read into a VehicleSynthesis of the key for the waiting callback. */
    final class SynthesisHandler {
        private VehicleSynthesisCallback pending;
        private boolean expected;
        private Runnable afterSynthesis;
        /** How the action that the synthesis follows ended, from the box's event; null until it did. */
        private OtaState actionState;

        /**
         * Marks a synthesis as due and drops the earlier action's state, so that state is not
         * attached to the next synthesis.
         */
        void onTokenPart2Written() {
            expected = true;
            actionState = null;
        }

        void onSynthesis2Received(byte[] data) {
            // Each reply is consumed once: the due mark, the waiting reader and the deferred end
            // are all cleared before any callback runs.
            expected = false;
            VehicleSynthesisCallback callback = pending != null ? pending : new VehicleDataListener(BleManager.this, key);
            pending = null;
            Runnable after = afterSynthesis;
            afterSynthesis = null;
            // With no data, the reader hears CONNECTION_ERROR, and a deferred end still runs while
            // the action is pending, so the action is not left waiting.
            if (data == null || data.length == 0) {
                callback.onVehicleDataError(BleError.CONNECTION_ERROR);
                if (after != null && actionPending.get()) {
                    after.run();
                }
                return;
            }
            VehicleSynthesis synthesis = new VehicleSynthesis();
            synthesis.setKey(key);
            synthesis.setRawSynthesis(HexCodec.toHex(data));
            synthesis.markBleCaptured();
            ActionCallback running = actionCallback;
            // Only an action with a known expected action stamps its code and state; a read with
            // no action running carries neither.
            if (running != null && running.expectedAction != null) {
                synthesis.setOperationCode(running.expectedAction.getOperation());
                synthesis.setOperationState(actionState);
            }
            callback.onVehicleSynthesis(synthesis);
            if (after != null) {
                after.run();
            }
        }
    }

    /** Runs the GATT steps one after the other: each starts once the one before has been answered. */
    final class CommandQueue {
        private final ArrayDeque<GattCallback> queue = new ArrayDeque<>();
        private GattCallback running;

        void enqueue(GattCallback command) throws BleOperationException {
            // A step starts at once only when none is running; otherwise it waits for complete.
            queue.add(command);
            next();
        }

        void enqueueAll(GattCallbackList list) throws BleOperationException {
            queue.addAll(list.callbacks);
            next();
        }

        void clear() {
            queue.clear();
            // Dropping the running step too makes a late GATT answer to it fall into the done ==
            // null return.
            running = null;
        }

        private void next() throws BleOperationException {
            if (running == null && !queue.isEmpty()) {
                running = queue.poll();
                try {
                    running.execute();
                } catch (BleOperationException e) {
                    // A step that cannot start drops the rest, and the error goes back to whoever
                    // called enqueue or complete.
                    clear();
                    throw e;
                }
            }
        }

        /** The answer to the running step; a failed step fails the running action. */
        void complete(int status, byte[] value, int rssi) {
            GattCallback done = running;
            // Cleared before onCompleted, so a step queued from it can start at once.
            running = null;
            if (done == null) {
                return;
            }
            try {
                // A failed step drops every step queued behind it, e.g. a read queued behind a
                // failed write never starts.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    clear();
                    throw new BleOperationException(BleError.CONNECTION_ERROR, "GATT step failed: " + status);
                }
                done.onCompleted(value, rssi);
                next();
            } catch (BleOperationException e) {
                OtaLogger.log(Log.WARN, TAG, e.getMessage());
                // With no action pending, the failure is only logged.
                if (actionPending.get()) {
                    getActionCallback(BleManager.this).onActionError(e.getError(), false);
                }
            }
        }
    }

    /** The scan's findings, handled on the main thread. */
    private final class ScanEvents implements ScanListener {
        @Override
        public void onDeviceFound(final BluetoothDevice found, final int rssi, byte version, float battery) {
            handler.post(() -> {
                // Only the first find of a running scan counts; a find after cancelScan or after
                // an earlier find is ignored.
                if (state.get() != BluetoothState.SCANNING) {
                    return;
                }
                device = found;
                connectionRssi = rssi;
                transitionTo(BleManager.this, BluetoothState.CONNECTING);
                handler.post(new ProgressForwarder(progressOwner, 2, 3));
                // autoConnect false asks for a direct connection now; TRANSPORT_LE keeps it on
                // Bluetooth LE for a dual-mode device.
                gatt = found.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            });
        }

        @Override
        public void onLimitedCycleEnded() {
            handler.post(() -> scanFailed(BleError.OUT_OF_RANGE));
        }

        @Override
        public void onLimitedCycleEndedWithError(int errorCode) {
            // Only a registration failure keeps its own error; any other scan error code becomes
            // CONNECTION_ERROR.
            handler.post(() -> scanFailed(errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED ? BleError.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED : BleError.CONNECTION_ERROR));
        }

        @Override
        public void onUnlimitedCycleEnded() {
        }

        /** The box was not found in time: out of reach. */
        private void scanFailed(BleError error) {
            if (state.get() == BluetoothState.SCANNING) {
                transitionTo(BleManager.this, BluetoothState.DISCONNECTED);
                connectionListener.notifyConnectionFailed(null, error);
                finishConnecting(BleManager.this);
            }
        }
    }

    /** The GATT link's callbacks, handled on the main thread. */
    private final class GattEvents extends BluetoothGattCallback {
        private ArrayDeque<BluetoothGattDescriptor> pendingDescriptors = new ArrayDeque<>();
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                // A connection that succeeds goes on to service discovery, and gatt is set again
                // from this callback.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    gatt = g;
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    linkClosed(g);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                BluetoothGattService service = g.getService(BleUuids.SERVICE_UUID);
                // A failed discovery or a box without SERVICE_UUID is dropped; the disconnection
                // then reaches linkClosed, which reports CONNECTION_ERROR to the attempt.
                if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                    // Not the expected box: give up the link.
                    g.disconnect();
                    return;
                }
                ArrayDeque<BluetoothGattDescriptor> descriptors = new ArrayDeque<>();
                // Only the event and RTC characteristics are subscribed; a missing characteristic
                // or descriptor is skipped, and the link still comes up.
                for (UUID uuid : new UUID[]{BleUuids.EVENT_UUID, BleUuids.RTC_UUID}) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                    if (characteristic != null) {
                        // This only turns notifications on locally; the box starts sending them
                        // once the descriptor is written.
                        g.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                        if (descriptor != null) {
                            descriptors.add(descriptor);
                        }
                    }
                }
                pendingDescriptors = descriptors;
                writeNextDescriptor(g);
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The next descriptor is written only after the box answered the last one, as Android
            // runs one GATT operation at a time.
            handler.post(() -> writeNextDescriptor(g));
        }

        /** Turns on the box's notifications one descriptor at a time; then the link is up. */
        @SuppressWarnings("deprecation")
        private void writeNextDescriptor(BluetoothGatt g) {
            // Stops if the state left CONNECTING, e.g. after the link dropped, while the
            // descriptors were being written.
            if (state.get() != BluetoothState.CONNECTING) {
                return;
            }
            BluetoothGattDescriptor descriptor;
            while ((descriptor = pendingDescriptors.poll()) != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // A write that cannot start is skipped; e.g. with both descriptors present: the
                // event descriptor is written and answered, then the RTC one, then the queue is
                // empty and the link is up.
                if (g.writeDescriptor(descriptor)) {
                    return;
                }
            }
            // The state is CONNECTED before the callback hears it, so an action started from
            // onConnected finds the link up.
            transitionTo(BleManager.this, BluetoothState.CONNECTED);
            handler.post(new ProgressForwarder(progressOwner, 3, 3));
            connectionListener.notifyConnected();
            finishConnecting(BleManager.this);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(() -> commandQueue.complete(status, null, 0));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            // The value is taken before posting, so the queued read step gets the bytes of this
            // read.
            final byte[] value = characteristic.getValue();
            handler.post(() -> commandQueue.complete(status, value, 0));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The UUID and value are taken on the GATT callback's thread before posting, so the
            // task gets the bytes of this notification.
            final CharacteristicData data = new CharacteristicData(characteristic.getUuid(), characteristic.getValue());
            handler.post(() -> new CharacteristicTask(BleManager.this).execute(data));
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
            handler.post(() -> {
                rssiCallback.onRssiRead(rssi, 0);
                // The RSSI read also completes the queue's running step.
                commandQueue.complete(status, null, rssi);
                // The RSSI read is the last step queued before a disconnection.
                if (state.get() == BluetoothState.DISCONNECTING) {
                    // The disconnection finishes in onConnectionStateChange, which calls
                    // linkClosed.
                    g.disconnect();
                }
            });
        }

        /** The link is down: whoever waited on it hears how. */
        private void linkClosed(BluetoothGatt g) {
            g.close();
            gatt = null;
            commandQueue.clear();
            // The state before the drop decides who hears: a connecting attempt gets
            // CONNECTION_ERROR, a disconnect caller gets onDisconnected, and any other drop with
            // an action pending fails that action with OUT_OF_RANGE.
            BluetoothState previous = state.get();
            transitionTo(BleManager.this, BluetoothState.DISCONNECTED);
            if (previous == BluetoothState.CONNECTING) {
                connectionListener.notifyConnectionFailed(device, BleError.CONNECTION_ERROR);
                finishConnecting(BleManager.this);
            } else if (previous == BluetoothState.DISCONNECTING) {
                // Captured before the swap, so onDisconnected reaches the caller's callback.
                DisconnectionCallback callback = disconnectionCallback;
                disconnectionCallback = new DisconnectionListener(BleManager.this);
                callback.onDisconnected();
            } else if (actionPending.get()) {
                // The box went out of reach during an action.
                getActionCallback(BleManager.this).onActionError(BleError.OUT_OF_RANGE, false);
            }
        }
    }
}
