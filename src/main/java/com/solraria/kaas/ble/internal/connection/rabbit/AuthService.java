package com.solraria.kaas.ble.internal.connection.rabbit;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The Rabbit secure-channel characteristics: raw TLS bytes out and in.
 */
public interface AuthService {

    Flowable<byte[]> receive();

    Single<byte[]> send(byte[] data);
}
