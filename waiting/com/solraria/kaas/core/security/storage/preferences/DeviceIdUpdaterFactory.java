package com.solraria.kaas.core.security.storage.preferences;

import javax.inject.Provider;

public final class DeviceIdUpdaterFactory implements Provider {

    private Provider<IdSource> idProvider;

    private Provider<PreferenceStore> storeProvider;

    public static DeviceIdUpdater create(IdSource id, PreferenceStore store) {
        return new DeviceIdUpdater(id, store);
    }

    @Override
    public final Object get() {
        return new DeviceIdUpdater(idProvider.get(), storeProvider.get());
    }

}
