/*
 * Applies an updated key on the executor thread through KeySync.syncSingleShotKey and makes sure
 * the SDK is ready. It refreshes the service's current key only when the updated key is the active
 * one. It always posts onUpdateKey to the handler, even when the synced key is null.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.sync.KeySync;

final class UpdateKeySuccessTask implements Runnable {
    public final UpdateKeyResultCallback parent;
    private RestKey restKey;

    public UpdateKeySuccessTask(UpdateKeyResultCallback updateKeyResultCallback, RestKey restKey) {
        this.parent = updateKeyResultCallback;
        this.restKey = restKey;
    }

    @Override
    public final void run() {
        CalleBexService.assertBackgroundThread(this.parent.service);
        final Key syncSingleShotKey = KeySync.syncSingleShotKey(this.restKey);
        CalleBexService.ensureSdkReady(this.parent.service);
        Key active = ActiveKeyStore.getActive();
        // Both null checks guard the otaId comparison. For example, with active otaId 7 and
        // updated otaId 9, the current key is left as it was; with both at 7, it is replaced by
        // the freshly read active key.
        if (active != null && syncSingleShotKey != null && syncSingleShotKey.getOtaId().equals(active.getOtaId())) {
            CalleBexService.setCurrentKey(this.parent.service, active);
        }
        CalleBexService.getHandler(this.parent.service).post(new Runnable() {
            @Override
            public final void run() {
                parent.callback.onUpdateKey(DtoConverter.toOtaKey(syncSingleShotKey));
            }
        });
    }
}
