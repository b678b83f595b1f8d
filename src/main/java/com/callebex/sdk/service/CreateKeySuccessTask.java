/*
 * Stores a newly created key from the server response on the executor thread. It then posts to the
 * service handler so the caller receives the stored key as an OtaKey.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.core.converter.DtoConverter;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.sync.KeySync;

final class CreateKeySuccessTask implements Runnable {
    public final CreateKeyResultCallback parent;
    private RestKey restKey;

    public CreateKeySuccessTask(CreateKeyResultCallback createKeyResultCallback, RestKey restKey) {
        this.parent = createKeyResultCallback;
        this.restKey = restKey;
    }

    @Override
    public final void run() {
        CalleBexService.assertBackgroundThread(this.parent.service);
        // The result is final so the posted Runnable can capture it. The conversion by
        // DtoConverter.toOtaKey happens inside that Runnable, on the handler's thread, not here.
        final Key createKey = KeySync.createKey(this.restKey);
        CalleBexService.getHandler(this.parent.service).post(new Runnable() {
            @Override
            public final void run() {
                parent.callback.onCreateKey(DtoConverter.toOtaKey(createKey));
            }
        });
    }
}
