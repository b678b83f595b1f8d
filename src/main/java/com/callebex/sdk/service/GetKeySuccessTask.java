/*
 * Imports a key fetched from the server into local storage through KeySync.importKey on the
 * executor thread. It then posts onGetKey to the handler with the converted key, but only if the
 * caller supplied a callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.sync.KeySync;

final class GetKeySuccessTask implements Runnable {
    public final GetKeyResultCallback parent;
    private RestKey restKey;

    public GetKeySuccessTask(GetKeyResultCallback getKeyResultCallback, RestKey restKey) {
        this.parent = getKeyResultCallback;
        this.restKey = restKey;
    }

    @Override
    public final void run() {
        CalleBexService.assertBackgroundThread(this.parent.service);
        final Key importKey = KeySync.importKey(this.restKey);
        // The import happens even when no callback was given; only the notification is skipped.
        if (this.parent.callback != null) {
            CalleBexService.getHandler(this.parent.service).post(new Runnable() {
                @Override
                public final void run() {
                    parent.callback.onGetKey(DtoConverter.toOtaKey(importKey));
                }
            });
        }
    }
}
