package com.callebex.sdk.ble.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.callebex.sdk.ble.exception.BleOperationException;
import com.callebex.sdk.ble.gatt.GattCallbackList;
import com.callebex.sdk.ble.gatt.TokenWriteCallback;
import com.callebex.sdk.ble.gatt.callback.GattCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

import java.util.UUID;

/**
 * Writes a value on a characteristic of the box, then tells the callback.
 */
public class GattWriteCommand implements GattCallback {
    private final BluetoothGatt gatt;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final byte[] value;
    private final TokenWriteCallback callback;

    public GattWriteCommand(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, byte[] value,
                            TokenWriteCallback callback) {
        this.gatt = gatt;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void attach(GattCallbackList list) {
    }

    @Override
    public void execute() throws BleOperationException {
        BluetoothGattCharacteristic characteristic = GattReadCommand.find(gatt, serviceUuid, characteristicUuid);
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new BleOperationException(BleError.CONNECTION_ERROR, "write refused on " + characteristicUuid);
        }
    }

    @Override
    public void onCompleted(byte[] value, int rssi) {
        if (callback != null) {
            callback.onTokenWritten();
        }
    }
}
