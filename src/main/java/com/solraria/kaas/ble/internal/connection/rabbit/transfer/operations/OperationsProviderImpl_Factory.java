/*
 * Injection factory for OperationsProviderImpl. It holds a Provider of SegProtocol, and each get()
 * pulls a SegProtocol from it and builds a new OperationsProviderImpl, so repeated calls give
 * separate instances.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;

import javax.inject.Provider;

public final class OperationsProviderImpl_Factory implements Provider {
    private final Provider<SegProtocol> segProtocolProvider;

    public OperationsProviderImpl_Factory(Provider<SegProtocol> segProtocolProvider) {
        this.segProtocolProvider = segProtocolProvider;
    }

    public static OperationsProviderImpl_Factory create(Provider<SegProtocol> segProtocolProvider) {
        return new OperationsProviderImpl_Factory(segProtocolProvider);
    }

    /**
     * newInstance skips the provider, for callers that already hold a SegProtocol.
     */
    public static OperationsProviderImpl newInstance(SegProtocol segProtocol) {
        return new OperationsProviderImpl(segProtocol);
    }

    @Override
    public OperationsProviderImpl get() {
        return newInstance(this.segProtocolProvider.get());
    }
}
