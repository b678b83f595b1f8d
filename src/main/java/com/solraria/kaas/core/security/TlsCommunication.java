package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The channel a TLS session with a box runs over: records in from the box, records out to it.
 */
public interface TlsCommunication {

    Flowable<TlsDataContainer> dataReceived();

    Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request);
}
