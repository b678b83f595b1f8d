/*
 * Wraps one BLE peripheral, chosen by MAC address, as a KaasDevice that connects, identifies the
 * hardware, builds a typed connection and authenticates it before handing it out.
 * establishConnection chains the steps: raw GATT connection, MTU request, high connection
 * priority, service discovery with type detection, per-connection component creation, then
 * authentication. A BehaviorRelay of connection states is fed from two sources: the radio's own
 * state changes, with CONNECTED filtered out, and the authentication step, which pushes CONNECTED.
 * The last authenticated connection is kept in an AtomicReference and cleared, with the
 * authentication revoked, when the connection flow ends.
 */
package com.solraria.kaas.ble.internal;

import android.bluetooth.BluetoothGattService;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.KaasDeviceConfig;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.exception.UnknownBleDeviceType;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.ConnectionComponent;
import com.solraria.kaas.ble.internal.connection.ConnectionModule;
import com.solraria.kaas.logging.Plop;
import com.jakewharton.rx.ReplayingShare;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Named;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * One instance per device scope; the constructor subscribes to radio state changes at once, and
 * that subscription lives until finalize disposes it.
 */
@DeviceScope
public class KaasDeviceImpl implements KaasDevice {

    /**
     * Passed as the delay to requestConnectionPriority, so the pipeline waits 200 ms after the
     * priority request before it moves on.
     */
    private static final int DELAY_TIME_CONNECTION_INTERVAL = 200; /*ms*/

    /**
     * Holds the connection only between a successful authentication and closeConnection, so it is
     * null before authentication and after the flow ends.
     */
    private final AtomicReference<KaasBleConnection> kaasBleConnectionAtomic = new AtomicReference<>();
    private final RxBleDevice rxBleDevice;
    /**
     * Injected, so other holders of the same relay see the states written here by both the radio
     * stream and markConnected.
     */
    private final BehaviorRelay<KaasBleConnection.BleConnectionState> connectionStateRelay;
    /**
     * A PublishProcessor does not replay, so a disconnect() call made while no establishConnection
     * flow is subscribed ends nothing.
     */
    private final PublishProcessor<Object> disconnectTriggerSubject = PublishProcessor.create();
    private final ConnectionComponent.Builder connectionComponentBuilder;
    /**
     * Kept only so finalize can dispose the radio state subscription.
     */
    private final Disposable stateDisposable;
    /**
     * Used as the connection timeout for every rxBleDevice.establishConnection call.
     */
    private final Timeout connectionTimeout;

    /**
     * Resolves the device from the MAC address and starts feeding mapped radio states into the
     * relay on the single scheduler; retry() resubscribes after any upstream error, so the relay
     * keeps receiving states.
     */
    @Inject
    public KaasDeviceImpl(RxBleClient rxBleClient,
                          BehaviorRelay<KaasBleConnection.BleConnectionState> connectionStateRelay,
                          ConnectionComponent.Builder connectionComponentBuilder,
                          Timeout connectionTimeout,
                          @Named("string_mac_address") String macAddress) {
        this.connectionTimeout = connectionTimeout;
        this.connectionComponentBuilder = connectionComponentBuilder;
        this.connectionStateRelay = connectionStateRelay;
        this.rxBleDevice = rxBleClient.getBleDevice(macAddress);
        // CONNECTED is published only once authentication has succeeded
        this.stateDisposable = this.rxBleDevice.observeConnectionStateChanges()
                .filter(KaasDeviceImpl::isNotConnected)
                .subscribeOn(Schedulers.single())
                .map(toBleConnectionState())
                .retry()
                .doOnNext(connectionStateRelay)
                .doOnSubscribe(KaasDeviceImpl::logMainSubscribed)
                .doOnNext(KaasDeviceImpl::logMainState)
                .doOnComplete(KaasDeviceImpl::logMainCompleted)
                .doOnError(KaasDeviceImpl::logMainError)
                .doFinally(KaasDeviceImpl::logMainFinalized)
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(Functions.emptyConsumer(), Functions.ERROR_CONSUMER);
    }

    /**
     * Cleanup here depends on garbage collection; until the instance is collected the radio state
     * subscription keeps running.
     */
    @Override
    public void finalize() throws Throwable {
        Plop.d("[BLE] Device instance is being destroyed");
        stateDisposable.dispose();
        super.finalize();
    }

    @Override
    public String getName() {
        return rxBleDevice.getName();
    }

    /**
     * Returns the relay's latest state, which is null if no state has been pushed yet.
     */
    @Override
    public KaasBleConnection.BleConnectionState getConnectionState() {
        return connectionStateRelay.getValue();
    }

    /**
     * Each call builds a new chain; ReplayingShare makes subscribers of the returned Flowable
     * share one connection and replays the last authenticated connection to late subscribers.
     * startTime is set at subscription, so the logged speed covers connecting, MTU, priority,
     * discovery and component creation but not authentication. A failed authentication errors the
     * whole flow, and disconnect() completes it through takeUntil; either way doFinally revokes
     * authentication and clears the stored connection. The stored connection is set only after
     * authentication succeeds.
     */
    @Override
    public Flowable<KaasBleConnection> establishConnection(KaasDeviceConfig deviceConfig) {
        final AtomicReference<DateTime> startTime = new AtomicReference<>();
        return rxBleDevice.establishConnection(false, connectionTimeout)
                .doOnNext(KaasDeviceImpl::logConnected)
                .flatMap(applyMaxMtu(deviceConfig))
                .flatMap(applyHighConnectionPriorityIfPossible())
                .doOnNext(KaasDeviceImpl::logHighSpeedEnabled)
                .flatMap(createConnectionComponent(connectionComponentBuilder))
                .doOnNext(KaasDeviceImpl::logComponentCreated)
                .doOnSubscribe(disposable -> markStartTime(startTime, disposable))
                .doOnNext(connection -> logConnectionSpeed(startTime, connection))
                .toFlowable(BackpressureStrategy.LATEST)
                .flatMap(performAuthentication(deviceConfig.getAuthenticationController(), connectionStateRelay))
                .doOnNext(KaasDeviceImpl::logAuthenticationSucceeded)
                .doOnNext(kaasBleConnectionAtomic::set)
                .takeUntil(disconnectTriggerSubject)
                .doFinally(() -> closeConnection(deviceConfig))
                .compose(ReplayingShare.instance());
    }

    /**
     * Null unless an establishConnection flow has authenticated and not yet ended.
     */
    @Override
    public KaasBleConnection getKaasBleConnection() {
        return kaasBleConnectionAtomic.get();
    }

    /**
     * Completes every establishConnection flow currently subscribed, which disposes its upstream
     * BLE connection and runs closeConnection.
     */
    @Override
    public void disconnect() {
        disconnectTriggerSubject.onNext(new Object());
    }

    /**
     * The relay replays its current value to each new subscriber; distinctUntilChanged then
     * skip(1) drop that value, so only later changes are emitted. It is still logged as the last
     * state because logLastState runs before the skip. If the relay is empty at subscription, the
     * first state to arrive is the one skipped.
     */
    @Override
    public Flowable<KaasBleConnection.BleConnectionState> observeConnectionStateChanges() {
        return connectionStateRelay.distinctUntilChanged()
                .doOnNext(KaasDeviceImpl::logLastState)
                .skip(1)
                .toFlowable(BackpressureStrategy.LATEST)
                .doOnSubscribe(KaasDeviceImpl::logStateSubscribed)
                .doOnError(KaasDeviceImpl::logStateError)
                .doOnNext(KaasDeviceImpl::logStateChanged);
    }

    /**
     * The returned function emits the same connection once the priority request has completed.
     */
    private static Function<RxBleConnection, ObservableSource<RxBleConnection>> applyHighConnectionPriorityIfPossible() {
        return KaasDeviceImpl::createPriorityObservable;
    }

    /**
     * The negotiated MTU value is discarded; only the connection is passed on.
     */
    private static Function<RxBleConnection, ObservableSource<RxBleConnection>> applyMaxMtu(KaasDeviceConfig deviceConfig) {
        return rxBleConnection -> applyMtu(deviceConfig, rxBleConnection);
    }

    /**
     * Discovers services, maps them to a device type, then builds the matching connection
     * component from the injected builder.
     */
    private Function<RxBleConnection, ObservableSource<KaasBleConnection>> createConnectionComponent(final ConnectionComponent.Builder builder) {
        return new Function<RxBleConnection, ObservableSource<KaasBleConnection>>() {
            // retry(3, …) resubscribes to discovery and detection only on UnknownBleDeviceType,
            // giving at most four attempts; any other error passes through at once, and a fourth
            // unknown type error ends the connection flow.
            @Override
            public ObservableSource<KaasBleConnection> apply(final RxBleConnection rxBleConnection) {
                // service discovery is retried while the device type is not recognised
                return rxBleConnection.discoverServices()
                        .map(toKaasType())
                        .retry(3L, this::isUnknownDeviceError)
                        .doOnSuccess(this::logDeviceType)
                        .map(createComponent(rxBleConnection))
                        .toObservable();
            }

            private Function<KaasDevice.Type, KaasBleConnection> createComponent(final RxBleConnection rxBleConnection) {
                return type -> createComponentForType(builder, rxBleConnection, type);
            }

            private boolean isUnknownDeviceError(Throwable throwable) throws Exception {
                return throwable instanceof UnknownBleDeviceType;
            }

            private void logDeviceType(KaasDevice.Type type) throws Exception {
                Plop.d("[BLE][Connection] - Device Type: %s", type.toString());
            }

            // Each connection gets a component built from a new ConnectionModule holding that
            // connection and its type, and the accessor called depends on the type.
            private KaasBleConnection createComponentForType(ConnectionComponent.Builder with, RxBleConnection connection, KaasDevice.Type type) throws Exception {
                switch (type) {
                    case Rabbit:
                        return with
                                .connectionModule(new ConnectionModule(connection, type))
                                .build()
                                .rabbitBleConnection();
                    case RemoteCloudKeyGenTwo:
                        return with
                                .connectionModule(new ConnectionModule(connection, type))
                                .build()
                                .rckTwoBleConnection();
                    // Any type value other than the two above ends the connection flow with this
                    // exception.
                    default:
                        throw new IllegalArgumentException("Device not compatible");
                }
            }

            // Collects the UUID strings of every discovered service and compares them with two
            // required sets; extra services do not affect the match.
            private KaasDevice.Type detectDeviceType(RxBleDeviceServices rxBleDeviceServices) throws Exception {
                List<String> uuidList = new ArrayList<>();
                for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {
                    Plop.v("Discovered service UUID: %s", service.getUuid().toString());
                    uuidList.add(service.getUuid().toString());
                }

                KaasDevice.Type deviceType;
                // The two sets share two UUIDs and differ only in the middle entry.
                List<String> rabbitDeviceUuid = Arrays.asList(
                        "d2fbdd80-b334-4e4b-9f7b-3ac76cc08b28",
                        "dc14cd20-5dc9-4b87-3ff6-dc2008be14f8",
                        "d8a7ae19-4df8-4c1e-9fe4-d47097ad10f7"
                );
                List<String> rckTwoDeviceUuid = Arrays.asList(
                        "d2fbdd80-b334-4e4b-9f7b-3ac76cc08b28",
                        "00001801-0000-1000-8000-00805f9b34fb",
                        "d8a7ae19-4df8-4c1e-9fe4-d47097ad10f7"
                );

                // Rabbit is checked first, so a device exposing every UUID of both sets is typed
                // Rabbit; e.g. discovered services containing the three Rabbit UUIDs plus others
                // yield Rabbit.
                if (uuidList.containsAll(rabbitDeviceUuid)) {
                    deviceType = KaasDevice.Type.Rabbit;
                } else if (uuidList.containsAll(rckTwoDeviceUuid)) {
                    deviceType = KaasDevice.Type.RemoteCloudKeyGenTwo;
                } else {
                    // This exception type is the one the caller's retry predicate matches, so an
                    // unrecognised service set triggers another discovery.
                    throw new UnknownBleDeviceType("Unknown device type");
                }
                return deviceType;
            }

            private Function<RxBleDeviceServices, KaasDevice.Type> toKaasType() {
                return this::detectDeviceType;
            }
        };
    }

    private static void emitConnection(ObservableEmitter emitter, RxBleConnection connection) throws Exception {
        emitter.onNext(connection);
    }

    /**
     * Sends priority value 1 with the 200 ms delay; on completion the connection is emitted, and
     * on failure the error reaches the emitter and ends the connection flow.
     */
    private static void requestHighPriority(RxBleConnection connection, ObservableEmitter emitter) throws Exception {
        connection.requestConnectionPriority(1, DELAY_TIME_CONNECTION_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(
                        () -> emitConnection(emitter, connection),
                        emitter::onError
                );
    }

    /**
     * The created Observable emits once and never completes, so the flatMap in establishConnection
     * stays alive for the connection's lifetime.
     */
    private static ObservableSource createPriorityObservable(RxBleConnection rxBleConnection) throws Exception {
        return Observable.create(emitter -> requestHighPriority(rxBleConnection, emitter));
    }

    /**
     * Requests the MTU size from the device config and re-emits the connection only after the
     * request succeeds, so a failed request ends the connection flow.
     */
    private static ObservableSource applyMtu(final KaasDeviceConfig deviceConfig, RxBleConnection rxBleConnection) throws Exception {
        return rxBleConnection.requestMtu(deviceConfig.getMaxBleMtuSize()).toObservable()
                .map(mtu -> rxBleConnection);
    }

    private static void logConnected(RxBleConnection rxBleConnection) throws Exception {
        Plop.d("[BLE][Connection] - Connected");
    }

    private static void logHighSpeedEnabled(RxBleConnection rxBleConnection) throws Exception {
        Plop.d("[BLE][Connection] - High speed enabled");
    }

    private static void logComponentCreated(KaasBleConnection kaasBleConnection) throws Exception {
        Plop.d("[BLE][Connection] - Kaas Connection Component created");
    }

    /**
     * The Disposable is ignored; only the subscription moment matters.
     */
    private static void markStartTime(AtomicReference<DateTime> startTime, Disposable it) throws Exception {
        startTime.set(new DateTime());
    }

    /**
     * Reads the start time set by markStartTime in the same establishConnection call, so the
     * measurement is per connection attempt.
     */
    private static void logConnectionSpeed(AtomicReference<DateTime> startTime, KaasBleConnection it) throws Exception {
        Plop.d("[SPEED] [BLE CONNECTION] [%s]", Utils.parseToIntervalTime(startTime.get(), new DateTime()));
    }

    private static void logAuthenticationSucceeded(KaasBleConnection it) throws Exception {
        Plop.d("[BLE][Connection] - Authentication succeed");
    }

    /**
     * Runs through doFinally on completion, error or cancellation of the connection flow.
     */
    private void closeConnection(KaasDeviceConfig deviceConfig) throws Exception {
        Plop.d("Connection closed!");
        deviceConfig.getAuthenticationController().revoke();
        kaasBleConnectionAtomic.set(null);
    }

    /**
     * Drops CONNECTED from the radio stream so the relay reports CONNECTED only through
     * markConnected after authentication.
     */
    private static boolean isNotConnected(RxBleConnection.RxBleConnectionState state) throws Exception {
        return !RxBleConnection.RxBleConnectionState.CONNECTED.equals(state);
    }

    private static void logMainSubscribed(Disposable it) throws Exception {
        Plop.v("[BLE][MainState] Subscribed");
    }

    private static void logMainState(KaasBleConnection.BleConnectionState it) throws Exception {
        Plop.v("[BLE][MainState] New state %s", it);
    }

    static void logMainCompleted() throws Exception {
        Plop.v("[BLE][MainState] Completed");
    }

    private static void logMainError(Throwable it) throws Exception {
        Plop.v("[BLE][MainState] Error %s", it.getMessage());
    }

    static void logMainFinalized() throws Exception {
        Plop.v("[BLE][MainState] Finalized");
    }

    private static void logLastState(KaasBleConnection.BleConnectionState it) throws Exception {
        Plop.v("[BLE][State] Last state %s", it);
    }

    private static void logStateSubscribed(Subscription it) throws Exception {
        Plop.v("[BLE][State] Subscribed");
    }

    private static void logStateError(Throwable it) throws Exception {
        Plop.v("[BLE][State] Error %s", it.getMessage());
    }

    private static void logStateChanged(KaasBleConnection.BleConnectionState it) throws Exception {
        Plop.v("[BLE][State] Changed: %s", it);
    }

    /**
     * Turns a non-successful authentication state into a BleAuthenticationException whose message
     * carries the state.
     */
    private static Publisher<KaasBleConnection> toAuthenticationPublisher(KaasBleConnection it, AuthenticationController.AuthenticationState authenticationState) throws Exception {
        if (authenticationState.isSuccessful()) {
            return Flowable.just(it);
        } else {
            return Flowable.error(new BleAuthenticationException(String.format("Authentication failed with status %s", authenticationState.toString())));
        }
    }

    private static void logAuthenticationError(Throwable throwable) throws Exception {
        Plop.e("Authentication error %s", throwable.getMessage());
    }

    /**
     * Called only for connections that passed toAuthenticationPublisher, i.e. after a successful
     * authentication state.
     */
    private static void markConnected(BehaviorRelay relay, KaasBleConnection ignored) throws Exception {
        relay.accept(KaasBleConnection.BleConnectionState.CONNECTED);
    }

    /**
     * The error is logged here and then still propagated, which ends the establishConnection flow.
     */
    private static Publisher authenticate(AuthenticationController authenticationController, BehaviorRelay relay, KaasBleConnection kaasBleConnection) throws Exception {
        return authenticationController.authenticate(kaasBleConnection).toFlowable()
                .flatMap(state -> toAuthenticationPublisher(kaasBleConnection, state))
                .doOnError(KaasDeviceImpl::logAuthenticationError)
                .doOnNext(connection -> markConnected(relay, connection));
    }

    /**
     * DISCONNECTED and any other state value fall through to DISCONNECTED; in the constructor
     * stream CONNECTED is filtered out before this mapping, so its case is reached only from other
     * callers.
     */
    private static KaasBleConnection.BleConnectionState mapRxState(RxBleConnection.RxBleConnectionState x) throws Exception {
        switch (x) {
            case CONNECTED:
                return KaasBleConnection.BleConnectionState.CONNECTED;
            case DISCONNECTING:
                return KaasBleConnection.BleConnectionState.DISCONNECTING;
            case CONNECTING:
                return KaasBleConnection.BleConnectionState.CONNECTING;
            default:
                return KaasBleConnection.BleConnectionState.DISCONNECTED;
        }
    }

    /**
     * Binds the controller and relay so each connection emitted by the pipeline is authenticated
     * with them.
     */
    private static Function<KaasBleConnection, Publisher<KaasBleConnection>> performAuthentication(AuthenticationController authenticationController, BehaviorRelay<KaasBleConnection.BleConnectionState> relay) {
        return connection -> authenticate(authenticationController, relay, connection);
    }

    /**
     * Supplies mapRxState as the map function used by the constructor's radio state stream.
     */
    private static Function<RxBleConnection.RxBleConnectionState, KaasBleConnection.BleConnectionState> toBleConnectionState() {
        return KaasDeviceImpl::mapRxState;
    }
}
