package com.callebex.sdk.service;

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

/**
 * The service's Ble view, as ICalleBexApplication hands it out: the link to the vehicle box of the
 * key in use, and the actions sent over it. keepEngine travels with each action so that its retry
 * repeats it as asked.
 */
public interface Ble {
    void registerBleEvents(int id, BleListener listener);

    boolean isConnectedToVehicle();

    void connect(BleConnectionCallback callback);

    /** limitedScan: give up (OUT_OF_RANGE) when the box was not found within the scan's time limit. */
    void connect(boolean limitedScan, BleConnectionCallback callback);

    void disconnect(BleDisconnectionCallback callback);

    void getVehicleData(BleVehicleDataCallback callback);

    void lockDoors(BleLockDoorsCallback callback);

    void lockDoors(boolean keepEngine, BleLockDoorsCallback callback);

    void unlockDoors(boolean keepEngine, BleUnlockDoorsCallback callback);

    void unlockDoors(boolean forceUnlock, boolean keepEngine, BleUnlockDoorsCallback callback);

    void enableEngine(BleEnableEngineCallback callback);

    void enableEngine(boolean keepEngine, BleEnableEngineCallback callback);

    void disableEngine(boolean keepEngine, BleDisableEngineCallback callback);

    void unnamedActionOne(boolean keepEngine, BleUnnamedActionOneCallback callback);

    void unnamedActionTwo(boolean keepEngine, BleUnnamedActionTwoCallback callback);

    void unnamedActionThree(boolean keepEngine, BleUnnamedActionThreeCallback callback);

    void unnamedActionFour(boolean keepEngine, BleUnnamedActionFourCallback callback);

    void unnamedActionFive(boolean keepEngine, BleUnnamedActionFiveCallback callback);

    void unnamedActionSix(boolean keepEngine, BleUnnamedActionSixCallback callback);
}
