package com.callebex.sdk.ble.gatt.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.callebex.sdk.ble.exception.BleOperationException;
import com.callebex.sdk.ble.gatt.GattCallbackList;
import com.callebex.sdk.ble.gatt.SynthesisCallback;
import com.callebex.sdk.ble.gatt.callback.GattCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

import java.util.UUID;

/**
 * Reads a characteristic of the box for a SynthesisCallback; built with the link alone, it reads the
 * link's signal strength, the last step queued before a disconnection.
 */
public class GattReadCommand implements GattCallback {
    private final BluetoothGatt gatt;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final SynthesisCallback callback;

    public GattReadCommand(BluetoothGatt gatt) throws BleOperationException {
        this(gatt, null, null, null);
    }

    public GattReadCommand(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, SynthesisCallback callback)
            throws BleOperationException {
        if (gatt == null) {
            throw new BleOperationException(BleError.NOT_CONNECTED, "no link to the box");
        }
        this.gatt = gatt;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    @Override
    public void attach(GattCallbackList list) {
    }

    @Override
    public void execute() throws BleOperationException {
        boolean started = characteristicUuid == null
                ? gatt.readRemoteRssi()
                : gatt.readCharacteristic(find(gatt, serviceUuid, characteristicUuid));
        if (!started) {
            throw new BleOperationException(BleError.CONNECTION_ERROR, "read refused");
        }
    }

    @Override
    public void onCompleted(byte[] value, int rssi) {
        // An RSSI read has no callback of its own: the manager hands the strength to its RSSI callback.
        if (callback != null) {
            callback.onSynthesisReceived(value);
        }
    }

    /** The characteristic of the box's service; a box that lacks it is not the expected box. */
    static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid)
            throws BleOperationException {
        if (gatt == null) {
            throw new BleOperationException(BleError.NOT_CONNECTED, "no link to the box");
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            throw new BleOperationException(BleError.CONNECTION_ERROR, "characteristic " + characteristicUuid + " not found");
        }
        return characteristic;
    }
}
