/*
 * Applies a key with fresh tokens on the executor thread. It syncs the response through
 * KeySync.syncKey, makes sure the SDK is ready, resets the service's current key to
 * ActiveKeyStore's active key, and posts onTokensUpdated with the synced key.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.sync.KeySync;

final class GenerateTokensSuccessTask implements Runnable {
    public final GenerateTokensResultCallback parent;
    private RestKey restKey;

    public GenerateTokensSuccessTask(GenerateTokensResultCallback generateTokensResultCallback, RestKey restKey) {
        this.parent = generateTokensResultCallback;
        this.restKey = restKey;
    }

    @Override
    public final void run() {
        CalleBexService.assertBackgroundThread(this.parent.service);
        // Syncing first matters because the active key read two lines below should reflect the
        // stored tokens.
        final Key syncKey = KeySync.syncKey(this.restKey);
        CalleBexService.ensureSdkReady(this.parent.service);
        // The current key is replaced by the store's active key whichever key was updated, unlike
        // UpdateKeySuccessTask, which checks otaIds first.
        CalleBexService.setCurrentKey(this.parent.service, ActiveKeyStore.getActive());
        CalleBexService.getHandler(this.parent.service).post(new Runnable() {
            @Override
            public final void run() {
                parent.callback.onTokensUpdated(DtoConverter.toOtaKey(syncKey));
            }
        });
    }
}
