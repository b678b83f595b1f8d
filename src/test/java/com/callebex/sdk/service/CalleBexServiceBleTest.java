package com.callebex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import com.activeandroid.query.Select;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.ble.callback.*;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;
import com.callebex.sdk.service.object.response.OtaVehicleData;
import com.callebex.stub.VehicleBox;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The OTA service's BLE jobs, run as a bound app runs them against the vehicle box stand-in on Robolectric's radio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalleBexServiceBleTest {
    @Rule
    public final OtaServiceRule ota = new OtaServiceRule();

    /**
     * The box's name matches the name given to key 1 on the server.
     */
    private final VehicleBox box = new VehicleBox("BOX-1");
    /** Every BLE callback of these tests, in order. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Holds the last vehicle data any callback received, for the mileage and energy checks.
     */
    private OtaLastVehicleData data;

    @Before
    public void keyInUse() throws Exception {
        // Without these grants and an enabled adapter, the scan and connect calls would be
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ota.server.addKey(1, "job-1", "BOX-1", false);
        ota.server.provision(box, 1);
        ota.service.authenticate("sandbox", new AuthenticateCallback() {
            @Override public void onAuthenticated() { heard.add("authenticated"); }
            @Override public void onApiError(HttpStatus s, ApiCode c) { heard.add("apiError"); }
        });
        await("authenticated");
        ota.service.enableKey(1L, new EnableKeyCallback() {
            // The switch is started from inside the enable callback, so "switched" is heard only
            // after both calls have completed.
            @Override public void onEnableKey(OtaKey key) { ota.service.switchToKey(key, k -> heard.add("switched")); }
            @Override public void onApiError(HttpStatus s, ApiCode c) { heard.add("apiError"); }
        });
        await("switched");
        // Clearing here means each test sees only its own callbacks.
        heard.clear();
    }

    /** The box advertises and accepts GATT links on Robolectric's radio. */
    private void onAir() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Any fixed address works: the shadow returns a device for it, and the scan result ties
        // that device to the box's advertisement.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(box.advertisement()), -60, 0L));
        // Runs when the service opens GATT to the device. It adds the box's service, allows
        // notifications on its event characteristic, and routes the GATT callback through the box.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt radio = shadowOf(gatt);
            radio.addDiscoverableService(box.getService());
            radio.allowCharacteristicNotification(box.getEventCharacteristic());
            Handler air = new Handler(Looper.getMainLooper());
            radio.setGattCallback(box.link(radio.getGattCallback(), air));
            // The connection is posted rather than sent at once, so it arrives on the next looper
            // idle, after the interceptor has returned.
            air.post(() -> radio.notifyConnection(device.getAddress()));
        });
    }

    private void connect() throws Exception {
        onAir();
        ota.service.connect(new BleConnectionCallback() {
            @Override public void onConnected() { heard.add("connected"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("connected");
        // Clearing drops "connected", so the list starts empty for the action under test.
        heard.clear();
    }

    private void disconnect() throws Exception {
        ota.service.disconnect(new BleDisconnectionCallback() {
            @Override public void onDisconnected() { heard.add("disconnected"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("disconnected");
    }

    /**
     * Runs the main looper until the callback was heard (or an error was), for up to 30 s, then a
     * little longer: a caller hears an action started before the box's last answers came in.
     */
    private void await(String what) throws Exception {
        // At most 3000 rounds of 10 ms, about 30 s. Once the label or an error is heard, 20 more
        // rounds, about 200 ms, let late answers arrive. The method never fails by itself; the
        // assertions that follow catch a missing callback.
        for (int i = 0, after = 0; i < 3000 && after < 20; i++) {
            // Any "error:" label ends the wait as well, so a failure does not cost the full 30 s.
            if (heard.contains(what) || heard.stream().anyMatch(h -> h.startsWith("error:"))) {
                after++;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private BleLockDoorsCallback lock() {
        return new BleLockDoorsCallback() {
            @Override public void onLockingDoors() { heard.add("locking"); }
            @Override public void onLockPerformed(boolean p) { heard.add("locked:" + p); }
            @Override public void onVehicleDataUpdated(OtaLastVehicleData d) { data = d; heard.add("data"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        };
    }

    private BleUnlockDoorsCallback unlock() {
        return new BleUnlockDoorsCallback() {
            @Override public void onUnlockingDoors() { heard.add("unlocking"); }
            @Override public void onUnlockPerformed(boolean p) { heard.add("unlocked:" + p); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        };
    }

    @Test
    public void connect_andDisconnect() throws Exception {
        connect();
        assertTrue(ota.service.isConnectedToVehicle());
        disconnect();
        // heard was cleared after connect, so only the disconnect callback remains.
        assertEquals(Arrays.asList("disconnected"), heard);
        assertFalse(ota.service.isConnectedToVehicle());
    }

    @Test
    public void lockDoors_boxLocksAndSendsItsSynthesis() throws Exception {
        connect();
        ota.service.lockDoors(lock());
        await("locked:true");
        // The vehicle data arrives before the locking and locked callbacks. The box records
        // exactly one performed command.
        assertEquals(Arrays.asList("data", "locking", "locked:true"), heard);
        assertEquals(Arrays.asList(0x01), box.getPerformed());
        assertEquals(1234.5f, data.getMileage(), 0.01f);
        assertEquals(60f, data.getEnergyLevel(), 0.01f);
        // The stored synthesis carries the action it follows and how that ended.
        ota.await(() -> new Select().from(VehicleSynthesis.class).execute().size() == 1
                && ota.service.getVehicleDataHistory(ota.service.getUsedKey()).get(0).getState() != null);
        OtaVehicleData row = ota.service.getVehicleDataHistory(ota.service.getUsedKey()).get(0);
        assertEquals(OtaOperation.LOCK_DOORS, row.getOperation());
        assertEquals(OtaState.PERFORMED, row.getState());
    }

    @Test
    public void unlockDoors_plain() throws Exception {
        connect();
        ota.service.unlockDoors(false, unlock());
        await("unlocked:true");
        assertEquals(Arrays.asList("unlocking", "unlocked:true"), heard);
        // An unlock without the low-battery setup makes the box perform a single command.
        assertEquals(Arrays.asList(0x02), box.getPerformed());
        assertFalse(box.isDoorsLocked());
    }

    @Test
    public void unlockDoors_afterDisablingTheEngine_onLowCarBatteryUnlessForced() throws Exception {
        // The box reports this battery level to the service over the link.
        box.setCarBattery(11.8f);
        connect();
        ota.service.unlockDoors(false, unlock());
        await("unlocked:true");
        // The unlock is reported only once the engine was disabled.
        assertEquals(Arrays.asList(0x02, 0x04), box.getPerformed());
        heard.clear();
        ota.service.unlockDoors(true, false, unlock());
        await("unlocked:true");
        // The forced call adds one entry, not another pair.
        assertEquals(Arrays.asList(0x02, 0x04, 0x02), box.getPerformed());
        // Off the link, the forced unlock is retried after a reconnect, and forced still.
        disconnect();
        heard.clear();
        ota.service.unlockDoors(true, false, unlock());
        await("unlocked:true");
        // After the disconnect, the forced call still adds only one entry.
        assertEquals(Arrays.asList(0x02, 0x04, 0x02, 0x02), box.getPerformed());
    }

    @Test
    public void enableEngine_andDisableEngine() throws Exception {
        connect();
        ota.service.enableEngine(new BleEnableEngineCallback() {
            @Override public void onEnableEngine() { heard.add("enabled"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("enabled");
        // The box itself now reports the engine enabled, and then disabled.
        assertTrue(box.isEngineEnabled());
        ota.service.disableEngine(false, new BleDisableEngineCallback() {
            @Override public void onDisableEngine() { heard.add("disabled"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("disabled");
        assertFalse(box.isEngineEnabled());
    }

    @Test
    public void unnamedActions_oneToSix() throws Exception {
        connect();
        ota.service.unnamedActionOne(false, new BleUnnamedActionOneCallback() {
            @Override public void onUnnamedActionOne() { heard.add("1"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("1");
        ota.service.unnamedActionTwo(false, new BleUnnamedActionTwoCallback() {
            @Override public void onUnnamedActionTwo() { heard.add("2"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("2");
        ota.service.unnamedActionThree(false, new BleUnnamedActionThreeCallback() {
            @Override public void onUnnamedActionThree() { heard.add("3"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("3");
        ota.service.unnamedActionFour(false, new BleUnnamedActionFourCallback() {
            @Override public void onUnnamedActionFour() { heard.add("4"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("4");
        ota.service.unnamedActionFive(false, new BleUnnamedActionFiveCallback() {
            @Override public void onUnnamedActionFive() { heard.add("5"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("5");
        ota.service.unnamedActionSix(false, new BleUnnamedActionSixCallback() {
            @Override public void onUnnamedActionSix() { heard.add("6"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("6");
        // Each action is awaited before the next one starts, so the order heard and the order
        // performed match one to one.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), heard);
        assertEquals(Arrays.asList(0x11, 0x12, 0x13, 0x14, 0x15, 0x16), box.getPerformed());
    }

    @Test
    public void vehicleData_readAndKeptInTheHistory() throws Exception {
        connect();
        ota.service.getVehicleData(new BleVehicleDataCallback() {
            @Override public void onVehicleDataUpdated(OtaLastVehicleData d) { data = d; heard.add("data"); }
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        await("data");
        assertEquals(1234.5f, data.getMileage(), 0.01f);
        ota.await(() -> new Select().from(VehicleSynthesis.class).execute().size() == 1);
        assertEquals(1, ota.service.getVehicleDataHistory(ota.service.getUsedKey()).size());
    }

    @Test
    public void bluetoothStateListener_hearsTheLinkAndTheBoxsAnswers() throws Exception {
        List<String> states = new CopyOnWriteArrayList<>();
        // The listener logs each state change as "before>now" and each box answer as
        // "operation:state".
        ota.service.registerBleEvents(7, new BleListener() {
            @Override public void onBluetoothStateChanged(BluetoothState now, BluetoothState before) { states.add(before + ">" + now); }
            @Override public void onActionPerformed(OtaOperation operation, OtaState state) { states.add(operation + ":" + state); }
        });
        connect();
        ota.service.lockDoors(lock());
        await("locked:true");
        // The link goes through scanning, connecting and connected, then the lock is reported as
        // received and then performed.
        assertEquals(Arrays.asList("DISCONNECTED>SCANNING", "SCANNING>CONNECTING", "CONNECTING>CONNECTED",
                "LOCK_DOORS:RECEIVED", "LOCK_DOORS:PERFORMED"), states);
    }

    @Test
    public void bleError_boxOutOfReach_reachesTheCallbackAfterTheRetry() throws Exception {
        // Not connected: the handler's retry reconnects first, and the box is not on air.
        ota.service.lockDoors(lock());
        await("error:" + BleError.OUT_OF_RANGE);
        assertEquals(Arrays.asList("error:OUT_OF_RANGE"), heard);
        // Only the out-of-range error is heard, and the box performs nothing.
        assertTrue(box.getPerformed().isEmpty());
    }

    @Test
    public void box_refusesAnotherKeysToken_withoutRetry() throws Exception {
        // Reprovisioning the box replaces what the backend set up in keyInUse, so it no longer
        // takes the token of the key in use.
        box.provision("00112233445566778899AABBCCDDEEFF", "00112233445566778899AABBCCDDEEFF", 1);
        connect();
        ota.service.lockDoors(lock());
        await("error:" + BleError.KEY_INVALID);
        // The data read still succeeds before the refusal, the error reaches the callback once,
        // and nothing is performed.
        assertEquals(Arrays.asList("data", "error:KEY_INVALID"), heard);
        assertTrue(box.getPerformed().isEmpty());
    }

    @Test
    public void linkRules_bluetoothOff_alreadyConnected_disconnectWhenNotConnected() throws Exception {
        // Only errors are recorded, so the same callback can be reused for both failing connect
        // calls.
        BleConnectionCallback connection = new BleConnectionCallback() {
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        };
        // With the adapter off, connect fails with BLUETOOTH_OFF.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ota.service.connect(connection);
        await("error:" + BleError.BLUETOOTH_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ota.service.disconnect(new BleDisconnectionCallback() {
            @Override public void onBleError(BleError e) { heard.add("error:" + e); }
        });
        // The earlier BLUETOOTH_OFF label is dropped, because await() would otherwise end at once
        // on any error.
        heard.clear();
        await("error:" + BleError.NOT_CONNECTED);
        // connect() clears heard, so only the second connect's error remains to be compared.
        connect();
        ota.service.connect(connection);
        await("error:" + BleError.ALREADY_CONNECTED);
        assertEquals(Arrays.asList("error:ALREADY_CONNECTED"), heard);
    }
}
