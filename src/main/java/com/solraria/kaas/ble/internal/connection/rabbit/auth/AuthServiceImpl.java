/*
 * Carries the secure-channel auth exchange over BLE. send writes bytes to the auth transmit
 * characteristic with logging and retries, and receive streams notifications from the auth receive
 * characteristic.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.auth;

import com.solraria.kaas.ble.GattError;
import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.utils.LoggerUtils;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

public class AuthServiceImpl implements AuthService {
  private final RxBleConnection rxBleConnection;

  @Inject
  public AuthServiceImpl(RxBleConnection rxBleConnection) {
    this.rxBleConnection = rxBleConnection;
  }

  private SingleSource<byte[]> writeAuthCharacteristic(byte[] data) {
    return rxBleConnection.writeCharacteristic(KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_TX_CHARACTERISTIC_UUID, data);
  }

  @Override
  public Flowable<byte[]> receive() {
    // With DROP backpressure, payloads that arrive while the subscriber has no outstanding request
    // are thrown away rather than buffered.
    return rxBleConnection.setupNotification(KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID)
        .flatMap(observable -> observable)
        .doOnNext(LoggerUtils.logCommunicationDebug("[TLS][RX]"))
        .doOnError(LoggerUtils.logErrorForDebug("[TLS][RX]"))
        .toFlowable(BackpressureStrategy.DROP);

  }

  @Override
  public Single<byte[]> send(byte[] data) {
    // Doing the write inside flatMap on Single.just defers it until subscription. Each
    // resubscription by retryWhen therefore performs a fresh write, and GattError's handler
    // decides whether a failed attempt is repeated.
    return Single.just(data)
        .flatMap(this::writeAuthCharacteristic)
        .doOnSuccess(LoggerUtils.logCommunicationDebug("[TLS][TX]"))
        .doOnError(LoggerUtils.logErrorForDebug("[TLS][TX]"))
        .retryWhen(GattError.createRetryHandler(2, 2, 10));
  }
}
