/*
 * Provides DeviceIdUpdater for injection. get() builds a new updater from the two providers on
 * each call, and the static create() builds one from instances the caller already has.
 */
package com.solraria.kaas.core.security.storage.preferences;

import com.solraria.kaas.core.security.controller.storage.IdStore;
import com.solraria.kaas.core.security.controller.storage.KeyStorage;

import javax.inject.Provider;

public final class DeviceIdUpdaterFactory implements Provider {

    private Provider<IdStore> idProvider;

    private Provider<KeyStorage> storeProvider;

    public DeviceIdUpdaterFactory(Provider<IdStore> idProvider, Provider<KeyStorage> storeProvider) {
        this.idProvider = idProvider;
        this.storeProvider = storeProvider;
    }

    public static DeviceIdUpdater create(IdStore id, KeyStorage store) {
        return new DeviceIdUpdater(id, store);
    }

    @Override
    public final Object get() {
        // Because the Provider type is raw, callers receive an Object and must cast it to
        // DeviceIdUpdater.
        return new DeviceIdUpdater(idProvider.get(), storeProvider.get());
    }

}
