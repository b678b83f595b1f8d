package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.object.response.OtaKey;

/**
 * Told which key is active after a switch (null when the key was not stored or not enabled).
 */
public interface SwitchToKeyCallback {
    void onKeySwitched(OtaKey key);
}
