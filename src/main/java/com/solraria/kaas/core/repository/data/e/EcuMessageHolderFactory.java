/*
 * Builds an EcuMessageHolder on each get() call. It pulls a REST API, a command store and a mapper
 * from three providers, in that order, and passes them to the holder's constructor. The
 * constructor is private, so instances come only from the static create method. get() returns a
 * plain Object because the class implements the raw Provider type.
 */
package com.solraria.kaas.core.repository.data.e;

import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.cache.EcuCommandStore;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Provider;

public final class EcuMessageHolderFactory implements Provider {

    private final Provider<RestApi> apiProvider;
    private final Provider<EcuCommandStore> storeProvider;
    private final Provider<EcuCommandPrivateDataMapper> mapperProvider;

    private EcuMessageHolderFactory(Provider<RestApi> apiProvider,
                                    Provider<EcuCommandStore> storeProvider,
                                    Provider<EcuCommandPrivateDataMapper> mapperProvider) {
        this.apiProvider = apiProvider;
        this.storeProvider = storeProvider;
        this.mapperProvider = mapperProvider;
    }

    public static EcuMessageHolderFactory create(Provider<RestApi> apiProvider,
                                                 Provider<EcuCommandStore> storeProvider,
                                                 Provider<EcuCommandPrivateDataMapper> mapperProvider) {
        return new EcuMessageHolderFactory(apiProvider, storeProvider, mapperProvider);
    }

    @Override
    public final Object get() {
        // This method caches nothing, so whether these objects are new or reused on each call
        // depends entirely on the providers.
        RestApi restApi = this.apiProvider.get();
        EcuCommandStore ecuCommandStore = this.storeProvider.get();
        EcuCommandPrivateDataMapper ecuCommandDataMapper = this.mapperProvider.get();
        return new EcuMessageHolder(restApi, ecuCommandStore, ecuCommandDataMapper);
    }
}
