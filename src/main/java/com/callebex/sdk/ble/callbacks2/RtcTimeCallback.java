package com.callebex.sdk.ble.callbacks2;

import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Hears the RTC time the box notifies: configured, or revoked (a new challenge to answer).
 */
public interface RtcTimeCallback {
    void onSdkBleError(BleError error);

    void onRtcTimeRevoked(RtcTime cmsTime);

    void onRtcConfigured();
}
