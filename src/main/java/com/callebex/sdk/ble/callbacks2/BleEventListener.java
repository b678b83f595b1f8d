package com.callebex.sdk.ble.callbacks2;

import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Hears every event the box notifies and every change of the link's state.
 */
public interface BleEventListener {
    void onActionPerformed(EventValue event);

    void onBluetoothStateChanged(BluetoothState currentState, BluetoothState previousState);
}
