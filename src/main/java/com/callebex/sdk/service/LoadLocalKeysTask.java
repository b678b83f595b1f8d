/*
 * Loads the locally stored keys through service.getLocalKeys on the thread that runs this task. It
 * then posts a LocalKeysDeliveryTask to the service handler, which hands the list to the
 * DataLoader.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;

import java.util.List;

final class LoadLocalKeysTask implements Runnable {
    private CalleBexService service;
    public final DataLoader callback;

    public LoadLocalKeysTask(CalleBexService service, DataLoader dataLoader) {
        this.service = service;
        this.callback = dataLoader;
    }

    @Override
    public final void run() {
        List<OtaKey> localKeys = this.service.getLocalKeys();
        // Keys are read even with a null loader; only delivery is skipped, which is why
        // LocalKeysDeliveryTask can call the loader without a check.
        if (this.callback != null) {
            CalleBexService.getHandler(this.service).post(new LocalKeysDeliveryTask(this, localKeys));
        }
    }
}
