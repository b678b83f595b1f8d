/*
 * Handles a changed characteristic in two AsyncTask steps. doInBackground only checks that the
 * data, its UUID and its value are present, and onPostExecute then routes the value by UUID. An
 * event characteristic becomes an EventValue, and an RTC characteristic becomes an RtcTime that
 * either revokes or confirms the RTC setup. Any other UUID is logged and otherwise ignored.
 */
package com.callebex.sdk.ble;

import android.os.AsyncTask;
import android.util.Log;

import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.util.HexCodec;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;

final class CharacteristicTask extends AsyncTask<BleManager.CharacteristicData, Void, BleManager.CharacteristicData> {
  private BleManager manager;

  public CharacteristicTask(BleManager manager) {
    this.manager = manager;
  }

  @Override
  protected synchronized BleManager.CharacteristicData doInBackground(BleManager.CharacteristicData... params) {
    BleManager.CharacteristicData characteristic = params[0];
    // Returning null makes onPostExecute skip all routing, so incomplete data ends with this error
    // log.
    if (characteristic == null || characteristic.getUuid() == null || characteristic.getValue() == null) {
      OtaLogger.log(Log.ERROR, "BleManager", "returned characteristic is null !!");
      return null;
    }
    return characteristic;
  }

  @Override
  protected void onPostExecute(final BleManager.CharacteristicData characteristic) {
    if (characteristic != null) {
      OtaLogger.log(Log.INFO, "BleManager", "Characteristic changed : " + HexCodec.toHex(characteristic.getValue()));
      // The UUIDs are compared as strings with case ignored, so upper- and lower-case forms of the
      // same UUID both match.
      if (characteristic.getUuid().toString().equalsIgnoreCase(BleUuids.EVENT_UUID.toString())) {
        EventValue eventValue = new EventValue(characteristic.getValue());

        // While an action is running the event goes to the event callback; otherwise the idle action
        // callback gets it as another operation.
        if (BleManager.getRunningActionCallback(manager) != null) {
          BleManager.getEventCallback(manager).onEventReceived(eventValue);

        } else {
          BleManager.getActionCallback(manager).onOtherOperation(eventValue);
        }

      } else if (characteristic.getUuid().toString().equalsIgnoreCase(BleUuids.RTC_UUID.toString())) {
        RtcTime cmsTime = new RtcTime(characteristic.getValue());
        // Revocation needs both conditions: a NEW_CHALLENGE action, and either no time set on the
        // box or an RTC reset pending on the manager. For example, NEW_CHALLENGE with the time set
        // and no reset pending goes to onRtcConfigured, like every other action.
        if (cmsTime.getAction() == RtcTime.Action.NEW_CHALLENGE && (!cmsTime.isTimeSet() || BleManager.isRtcResetPending(manager))) {
          BleManager.getRtcCallback(manager).onRtcTimeRevoked(cmsTime);
        } else {
          BleManager.getRtcCallback(manager).onRtcConfigured();
        }
      }
    }
  }
}
