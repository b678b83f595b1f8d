/*
 * Static helpers for a BluetoothGatt connection: one invokes a refresh method found by reflection
 * and reports its result, the other turns GATT and HCI status codes into readable names.
 */
package com.callebex.sdk.ble.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
abstract class GattUtils {

    public static boolean refreshGatt(BluetoothGatt gatt) {
        Method localMethod;
        try {
            // getMethod throws NoSuchMethodException rather than returning null when there is no
            // public refresh method, so that case lands in the catch and yields false.
            if ((localMethod = gatt.getClass().getMethod("refresh")) != null) {
                return (Boolean) localMethod.invoke(gatt);
            }
        } catch (Exception localException) {
            Log.e("Gatt", "An exception occurred while refreshing device: " + localException.toString());
        }
        return false;
    }

    public static String statusToString(int status) {
        String statusStr;
        switch (status) {
            //GATT
            case 0x85:
                statusStr = "GATT_ERROR";
                break;
            case 0x81:
                statusStr = "GATT_INTERNAL_ERROR";
                break;

            //HCI
            case 0x08:
                statusStr = "GATT_CONN_TIMEOUT";
                break;

            case 0x3E:
                statusStr = "GATT_CONN_FAIL_ESTABLISH";
                break;

            case 0x13:
                statusStr = "GATT_CONN_TERMINATE_PEER_USER";
                break;

            case 0x16:
                statusStr = "GATT_CONN_TERMINATE_LOCAL_HOST";
                break;

            // Unlisted codes fall back to the raw decimal value, so 0x22 gives "Status: 34".
            default:
                statusStr = "Status: " + status;
                break;
        }

        return statusStr;
    }

}
