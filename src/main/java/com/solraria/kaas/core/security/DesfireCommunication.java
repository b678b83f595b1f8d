package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The Desfire (contactless) channel to the vehicle box, as TlsCommunication is the TLS one: the
 * security layer writes its requests through it and reads what the box sends back.
 */
public interface DesfireCommunication {

    Flowable<DesfireDataContainer> dataReceived();

    Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request);
}
