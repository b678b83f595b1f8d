/*
 * Applies an enabled key on the executor thread. It syncs the key with KeySync.syncCurrentKey,
 * makes sure the SDK is ready, points the service's current key at whatever ActiveKeyStore now
 * reports as active, and finally posts onEnableKey to the handler with the synced key.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.sync.KeySync;

final class EnableKeySuccessTask implements Runnable {
    public final EnableKeyResultCallback parent;
    private RestKey restKey;

    public EnableKeySuccessTask(EnableKeyResultCallback enableKeyResultCallback, RestKey restKey) {
        this.parent = enableKeyResultCallback;
        this.restKey = restKey;
    }

    @Override
    public final void run() {
        CalleBexService.assertBackgroundThread(this.parent.service);
        // The sync must come before the ActiveKeyStore read below, or the current key would be set
        // from the store's state before this key was applied.
        final Key syncCurrentKey = KeySync.syncCurrentKey(this.restKey);
        CalleBexService.ensureSdkReady(this.parent.service);
        // The current key comes from the store rather than from syncCurrentKey's return value, so
        // the two may differ.
        CalleBexService.setCurrentKey(this.parent.service, ActiveKeyStore.getActive());
        CalleBexService.getHandler(this.parent.service).post(new Runnable() {
            @Override
            public final void run() {
                parent.callback.onEnableKey(DtoConverter.toOtaKey(syncCurrentKey));
            }
        });
    }
}
