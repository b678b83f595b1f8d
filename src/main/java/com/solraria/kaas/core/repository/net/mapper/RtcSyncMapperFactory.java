/*
 * Creates RtcSyncMapper instances on demand for dependency injection. create() captures providers
 * for the two mappers the constructor needs, and each get() pulls a dependency from each provider
 * and builds a new mapper. The factory stores only the providers, so whether the dependencies are
 * shared or fresh depends on what those providers return.
 */
package com.solraria.kaas.core.repository.net.mapper;

import javax.inject.Provider;

/**
 * Provider. Allows to inject RTC sync mapper.
 *
 */
public final class RtcSyncMapperFactory implements Provider {

    public static RtcSyncMapperFactory create(
            Provider<EcuMessageMapper> ecuMessageMapperProvider,
            Provider<com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper> encodedCommandProvider
    ) {
        return new RtcSyncMapperFactory(
                ecuMessageMapperProvider,
                encodedCommandProvider
        );
    }

    private final Provider<EcuMessageMapper> ecuMessageMapperProvider;

    private final Provider<com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper> encodedCommandProvider;

    private RtcSyncMapperFactory(Provider<EcuMessageMapper> ecuMessageMapperProvider,
                                 Provider<com.solraria.kaas.core.repository.entity.mapper.EcuCommandEntityMapper> encodedCommandProvider) {
        this.ecuMessageMapperProvider = ecuMessageMapperProvider;
        this.encodedCommandProvider = encodedCommandProvider;
    }

    @Override
    public RtcSyncMapper get() {
        // Arguments follow the RtcSyncMapper constructor order, ECU message mapper first, then the
        // entity mapper.
        return new RtcSyncMapper(
                this.ecuMessageMapperProvider.get(),
                this.encodedCommandProvider.get()
        );
    }
}
