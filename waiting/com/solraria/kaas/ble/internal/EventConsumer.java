/*
 * Maps a single RxJava Consumer type onto thirteen static callbacks in KaasDeviceImpl and
 * KaasDeviceImpl$1. Each shared constant fixes a kind from 0 to 12, and accept switches on that
 * kind. It then casts the incoming value to the parameter type of the chosen callback. The
 * consumer keeps nothing between calls besides kind, so the constants can be reused across
 * subscriptions.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Subscription;

/**
 * Stateless consumer forwarding to the {@link KaasDeviceImpl} callback selected by {@code kind}.
 */
public final class EventConsumer implements Consumer {
    /**
     * A constant's target is decided only by its kind number. For example,
     * CONNECTION_CLOSE_CONSUMER is kind 4 and reaches logAuthenticationSucceeded, and
     * STATE_RESET_CONSUMER is kind 8 and reaches logStateChanged.
     */
    public static final EventConsumer TYPE_CONSUMER = new EventConsumer(0);
    public static final EventConsumer CONNECTION_CONSUMER = new EventConsumer(1);
    public static final EventConsumer READY_CONSUMER = new EventConsumer(2);
    public static final EventConsumer STATE_CONSUMER = new EventConsumer(3);
    public static final EventConsumer CONNECTION_CLOSE_CONSUMER = new EventConsumer(4);
    public static final EventConsumer CONNECTION_STATE_CHANGE_CONSUMER = new EventConsumer(5);
    public static final EventConsumer SUBSCRIPTION_CONSUMER = new EventConsumer(6);
    public static final EventConsumer ERROR_CONSUMER = new EventConsumer(7);
    public static final EventConsumer STATE_RESET_CONSUMER = new EventConsumer(8);
    public static final EventConsumer DISPOSABLE_CONSUMER = new EventConsumer(9);
    public static final EventConsumer CONNECTION_STATE_CONSUMER = new EventConsumer(10);
    public static final EventConsumer CONNECTION_ERROR_CONSUMER = new EventConsumer(11);
    /**
     * Kind 12 has no case of its own: it lands in the default branch, as does any kind below 0 or
     * above 12 passed to the public constructor.
     */
    public static final EventConsumer DEFAULT_ERROR_CONSUMER = new EventConsumer(12);
    public final int kind;

    public EventConsumer(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // Only kind 0 targets KaasDeviceImpl$1; every other case goes to KaasDeviceImpl.
                KaasDeviceImpl$1.logDeviceType((KaasDevice.Type) obj);
                return;
            case 1:
                KaasDeviceImpl.logConnected((RxBleConnection) obj);
                return;
            case 2:
                KaasDeviceImpl.logHighSpeedEnabled((RxBleConnection) obj);
                return;
            case 3:
                KaasDeviceImpl.logComponentCreated((KaasBleConnection) obj);
                return;
            case 4:
                KaasDeviceImpl.logAuthenticationSucceeded((KaasBleConnection) obj);
                return;
            case 5:
                KaasDeviceImpl.logLastState((KaasBleConnection.BleConnectionState) obj);
                return;
            case 6:
                // Kind 6 takes a Reactive Streams Subscription, while kind 9 takes an RxJava
                // Disposable, so each fits the subscribe hook of a different kind of source.
                KaasDeviceImpl.logStateSubscribed((Subscription) obj);
                return;
            case 7:
                KaasDeviceImpl.logStateError((Throwable) obj);
                return;
            case 8:
                KaasDeviceImpl.logStateChanged((KaasBleConnection.BleConnectionState) obj);
                return;
            case 9:
                KaasDeviceImpl.logMainSubscribed((Disposable) obj);
                return;
            case 10:
                KaasDeviceImpl.logMainState((KaasBleConnection.BleConnectionState) obj);
                return;
            case 11:
                KaasDeviceImpl.logMainError((Throwable) obj);
                return;
            default:
                KaasDeviceImpl.logAuthenticationError((Throwable) obj);
        }
    }
}
