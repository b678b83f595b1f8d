/*
 * Adapts an AuthService to TlsCommunication so a TLS session can run over it. Each chunk the
 * service receives is wrapped into a TlsDataContainer, and each write sends the request payload
 * and reports success once the send emits.
 */
package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * {@link TlsCommunication} that sends and receives the TLS data through an {@link AuthService}.
 */
final class AuthServiceTlsCommunication implements TlsCommunication {

    private final AuthService authService;

    public AuthServiceTlsCommunication(AuthService authService) {
        this.authService = authService;
    }

    /**
     * The send's returned bytes play no part in the result. Any emitted value counts as a
     * successful write, while a failed send reaches the caller as an error instead.
     */
    private static TlsWriteDataResponse buildSuccessResponse(byte[] bytes) throws Exception {
        return TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL);
    }

    @Override
    public final Flowable<TlsDataContainer> dataReceived() {
        return authService.receive()
                .map(TlsDataContainer::new);
    }

    @Override
    public final Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request) {
        return authService.send(request.getPayload())
                .map(AuthServiceTlsCommunication::buildSuccessResponse);
    }

}
