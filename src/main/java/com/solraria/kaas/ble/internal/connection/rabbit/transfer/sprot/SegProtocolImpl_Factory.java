/*
 * Supplies SegProtocolImpl for dependency injection: each get reads the current RxBleConnection
 * and the frame-size Integer from their providers and builds a new instance through newInstance,
 * with no caching here. The Integer is unboxed into an int parameter, so a null frame size from
 * its provider throws a NullPointerException.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.polidea.rxandroidble2.RxBleConnection;

import javax.inject.Provider;

public final class SegProtocolImpl_Factory implements Provider<SegProtocolImpl> {
  private final Provider<RxBleConnection> rxBleConnectionProvider;

  private final Provider<Integer> maxFrameSizeProvider;

  public SegProtocolImpl_Factory(Provider<RxBleConnection> rxBleConnectionProvider,
      Provider<Integer> maxFrameSizeProvider) {
    this.rxBleConnectionProvider = rxBleConnectionProvider;
    this.maxFrameSizeProvider = maxFrameSizeProvider;
  }

  @Override
  public SegProtocolImpl get() {
    return newInstance(rxBleConnectionProvider.get(), maxFrameSizeProvider.get());
  }

  public static SegProtocolImpl_Factory create(
      Provider<RxBleConnection> rxBleConnectionProvider,
      Provider<Integer> maxFrameSizeProvider) {
    return new SegProtocolImpl_Factory(rxBleConnectionProvider, maxFrameSizeProvider);
  }

  public static SegProtocolImpl newInstance(RxBleConnection rxBleConnection, int maxFrameSize) {
    return new SegProtocolImpl(rxBleConnection, maxFrameSize);
  }
}
