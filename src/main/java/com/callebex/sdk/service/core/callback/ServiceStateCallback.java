package com.callebex.sdk.service.core.callback;

import com.callebex.sdk.service.CalleBexService;

/**
 * Told once the OTA service is bound and ready.
 */
public interface ServiceStateCallback {
    void onServiceReady(CalleBexService service);
}
