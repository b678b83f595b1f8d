package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BluetoothState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/**
 * Registered with the service to hear the link state and the operations the box performed.
 */
public interface BleListener {
    void onBluetoothStateChanged(BluetoothState newState, BluetoothState oldState);

    void onActionPerformed(OtaOperation operation, OtaState state);
}
