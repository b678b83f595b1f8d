/*
 * Handles a successful end-key response on the executor thread. It finds the local key by the
 * response's otaId, reloads it through KeyRepository, and posts onEndKey to the handler when the
 * caller supplied a callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.database.sync.KeyRepository;

final class EndKeySuccessTask implements Runnable {
    public final EndKeyResultCallback parent;
    private RestKey restKey;

    public EndKeySuccessTask(EndKeyResultCallback endKeyResultCallback, RestKey restKey) {
        this.parent = endKeyResultCallback;
        this.restKey = restKey;
    }

    @Override
    public final void run() {
        // Stays null when ActiveKeyStore has no key with that otaId; in that case null is what
        // DtoConverter.toOtaKey receives.
        Key key = null;
        CalleBexService.assertBackgroundThread(this.parent.task.service);
        // longValue() throws NullPointerException if the response carries no otaId.
        Key findById = ActiveKeyStore.findById(this.restKey.getOtaId().longValue());
        if (findById != null) {
            key = KeyRepository.reloadKey(findById);
        }
        final Key endedKey = key;
        // The end-key callback is optional; without it the reload still happens but nothing is
        // posted.
        if (this.parent.task.callback != null) {
            CalleBexService.getHandler(this.parent.task.service).post(new Runnable() {
                @Override
                public final void run() {
                    parent.task.callback.onEndKey(DtoConverter.toOtaKey(endedKey));
                }
            });
        }
    }
}
