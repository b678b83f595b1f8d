/*
 * Connects to the vehicle box for the currently selected virtual key over BLE and reports the
 * outcome as a stream of ConnectionResult. buildFlowable refuses to start unless the SDK session
 * preference is open, then looks up the key. scanAndConnect scans for the box by the key's
 * Bluetooth name, passes the scan result to establishConnection and limits the time allowed for
 * the first result. establishConnection chooses the authentication controller by module type, and
 * mapConnectError turns failures into library exceptions. Scan time and total connect time are
 * logged, and scannedBeforeConnection is the only state shared between runs, guarded by the
 * instance lock.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.KaasDeviceConfig;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.a.BleExceptionSupplier;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleConnectionTimeoutException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.module.timesync.TimeSync;
import com.solraria.kaas.library.internal.session2.RabbitAuthenticationController;
import com.solraria.kaas.library.internal.session2.SessionController;
import com.solraria.kaas.library.e.AppPreferences;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class ConnectVehicleUseCase extends UseCase<ConnectionResult, ConnectVehicleUseCase.Params> {
    private final SelectedVirtualKeyProvider vehicleSource;
    private final AppPreferences sessionState;

    private final TimeSync sessionStateChecker;
    private final EcuCommandForwarder ecuCommandHandler;
    private final EcuMessageSender ecuMessageHandler;
    private final VirtualKeyRepository virtualKeyRepository;
    private final SecurityController securityController;
    private final KaasBleClient bleClient;
    private final AuthenticationController authenticationController;

    /**
     * Set when the scan emits a result and cleared when a scan is subscribed. It decides which
     * timeout exception mapConnectError reports. Each run keeps its own flag and copies it here,
     * under the instance lock, just before mapConnectError reads it.
     */
    private boolean scannedBeforeConnection = false;

    /**
     * The executor goes to the UseCase base class; the other dependencies are kept so a fresh
     * authentication controller can be built for each connection attempt.
     */
    @Inject
    public ConnectVehicleUseCase(ThreadExecutor baseDependencies, AppPreferences sessionState, KaasBleClient bleClient, VirtualKeyRepository virtualKeyRepository, SelectedVirtualKeyProvider vehicleSource, TimeSync sessionStateChecker, SecurityController securityController, EcuMessageSender ecuMessageHandler, EcuCommandForwarder ecuCommandHandler) {
        super(baseDependencies);
        this.vehicleSource = vehicleSource;
        this.sessionStateChecker = sessionStateChecker;
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.virtualKeyRepository = virtualKeyRepository;
        this.securityController = securityController;
        this.ecuMessageHandler = ecuMessageHandler;
        this.ecuCommandHandler = ecuCommandHandler;
        this.authenticationController = null;
    }

    @Override public final String getName() {
        return "ConnectVehicle";
    }

    /**
     * The session check runs when the stream is built, and its failure is delivered as an error item,
     * not thrown.
     */
    @Override public final Flowable<ConnectionResult> buildFlowable(Params params) {
        Params connectParams = params;
        // If SESSION_OPEN reads false, the stream fails with SessionClosedException before any key
        // lookup, scan or BLE work is started.
        if (!sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            SessionClosedException exception = new SessionClosedException("SDK session is closed, call KAAS#openSession() first");
            return Flowable.error(exception);
        }

        // This start time is set when the whole stream is subscribed, so the COMPLETE CONNECTION
        // log covers key lookup, scan and connection together; scanAndConnect keeps a separate
        // start time for the scan alone.
        AtomicReference<DateTime> startTime = new AtomicReference<>();
        // flatMap forwards every connection result for the key, and each SUCCESSFUL item is logged
        // with the time elapsed since subscription.
        return vehicleSource.getSelectedVirtualKey()
            .toFlowable()
            .flatMap(virtualKey -> scanAndConnect(connectParams, virtualKey))
            .doOnSubscribe(subscription -> markStartTime(startTime, subscription))
            .doOnNext(result -> logCompleteConnection(startTime, result));
    }

    /**
     * Runs when the scan is subscribed: it clears the shared flag and restarts the scan timer,
     * under the lock so it cannot interleave with the copy and read done in onErrorResumeNext.
     */
    private synchronized void resetStartTime(AtomicReference<DateTime> startTime, Disposable disposable) throws Exception {
        scannedBeforeConnection = false;
        startTime.set(new DateTime());
    }

    private Publisher<ConnectionResult> scanAndConnect(Params connectParams, VirtualKeyPrivate virtualKey) throws Exception {
        // Per-run state: a resubscribe, or a concurrent run for another key, gets its own start
        // time and scanned flag, so the error chosen below depends only on this run's scan.
        AtomicReference<DateTime> startTime = new AtomicReference<>();
        AtomicBoolean scanned = new AtomicBoolean(false);
        // The scan is a Single, so at most one scan result ever reaches establishConnection.
        final Single<KaasScanResult> vehicleScan = bleClient.scanKaasDevice(virtualKey.getBluetoothName());
        final Flowable<ConnectionResult> connectResult = vehicleScan
            .doOnSubscribe(disposable -> { scanned.set(false); resetStartTime(startTime, disposable); })
            .doOnSuccess(scanResult -> { scanned.set(true); logScanBeforeConnection(startTime, scanResult); })
            .toFlowable()
            .flatMap(scanResult -> establishConnection(virtualKey, connectParams, scanResult));

        // If the builder's timeout(...) was never called, timeout is 0 and timeUnit is null, and
        // requireNonNull throws NullPointerException from this method; that error reaches the
        // subscriber through buildFlowable's flatMap without mapping, because onErrorResumeNext is
        // not attached yet.
        long timeout = Params.timeout(connectParams);
        TimeUnit timeUnit = Params.timeUnit(connectParams);
        Scheduler scheduler = Schedulers.computation();
        Objects.requireNonNull(timeUnit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // Fails with a TimeoutException when no result arrives in time; later results never time out
        Flowable<Long> timer = Flowable.timer(Math.max(0L, timeout), timeUnit, scheduler);
        // One timer covers scan and connection together: with 10 seconds and a 4-second scan, a
        // connection still pending at 10 seconds fails with TimeoutException and, since the scan
        // succeeded, becomes KaaSBleConnectionTimeoutException(10). A negative timeout is treated
        // as 0.
        return connectResult.timeout(timer, ConnectVehicleUseCase::neverPublisher)
            .onErrorResumeNext((io.reactivex.functions.Function<Throwable, Publisher<ConnectionResult>>) throwable -> {
                // Copying this run's flag and mapping the error under one lock keeps another run's
                // copy from landing between the write and mapConnectError's read.
                synchronized (this) {
                    scannedBeforeConnection = scanned.get();
                    return mapConnectError(connectParams, throwable);
                }
            });
    }

    /**
     * If the scanned device already reports itself connected, emits one SUCCESSFUL at once and
     * does not authenticate again; otherwise builds a new authentication controller for this key
     * and lets the device connect with it.
     */
    private Publisher<ConnectionResult> establishConnection(VirtualKeyPrivate virtualKey, Params connectParams, KaasScanResult scanResult) throws Exception {
        KaasDevice kaasDevice = scanResult.getKaasDevice();
        if (kaasDevice.getConnectionState().isConnected()) {
            return Flowable.just(ConnectionResult.SUCCESSFUL);
        }
        boolean disableDeviceTimeSynchronization = Params.disableDeviceTimeSynchronization(connectParams);
        Flowable<KaasBleConnection> connectResult;
        // The built configuration is not used for the connection
        if (Utils.nonNull(this.authenticationController)) {
            virtualKey.getSharedDeviceModuleType();
            KaasDeviceConfig kaasDeviceConfig = new KaasDeviceConfig.Builder(this.authenticationController, 244).build();
        }

        // RCK_2 keys use SessionController, which does not receive the
        // disableDeviceTimeSynchronization flag. All other module types pass the flag to
        // RabbitAuthenticationController.
        if (virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2) {
            final SessionController
                session2 = new SessionController(ecuMessageHandler, ecuCommandHandler,
                sessionStateChecker, securityController, virtualKeyRepository,
                virtualKey);
            connectResult = kaasDevice.establishConnection(new KaasDeviceConfig.Builder(session2, 244).build());
        } else {
            final RabbitAuthenticationController session = new RabbitAuthenticationController(ecuMessageHandler, ecuCommandHandler,
                sessionStateChecker, securityController, virtualKeyRepository,
                virtualKey, disableDeviceTimeSynchronization);
            connectResult = kaasDevice.establishConnection(new KaasDeviceConfig.Builder(session, 244).build());
        }
        // Each connection the device emits becomes one SUCCESSFUL. Errors from the connection
        // stream pass up to onErrorResumeNext in scanAndConnect, and the timeout there waits only
        // for the first item.
        return connectResult
            .map(ConnectVehicleUseCase::successResult);
    }

    /**
     * The connection object is ignored; only the fact that one arrived matters.
     */
    private static ConnectionResult successResult(KaasBleConnection kaasBleConnection) throws Exception {
        return ConnectionResult.SUCCESSFUL;
    }

    /**
     * startTime here was set when the scan was subscribed, so the logged interval covers the scan
     * alone; the lock matches the other writers of the shared flag.
     */
    private synchronized void logScanBeforeConnection(AtomicReference<DateTime> startTime, KaasScanResult scanResult) throws Exception {
        scannedBeforeConnection = true;
        String intervalTime = Utils.parseToIntervalTime(startTime.get(), new DateTime());
        Plop.d("[SPEED] [SCAN VEHICLE BEFORE CONNECTION] [%s]", intervalTime);
    }

    /**
     * startTime is the one set in buildFlowable's doOnSubscribe, so the interval runs from
     * subscribing to this result.
     */
    private static void logCompleteConnection(AtomicReference<DateTime> startTime, ConnectionResult result) throws Exception {
        String intervalTime = Utils.parseToIntervalTime(startTime.get(), new DateTime());
        Plop.d("[SPEED] [COMPLETE CONNECTION] [%s]", intervalTime);
    }

    /**
     * Expects the caller to have stored its run's scanned flag under the instance lock. Types are
     * checked in this order, and any other error, such as a NullPointerException from the
     * connection, is wrapped in a KaaSBleException built from the original.
     */
    private Publisher<ConnectionResult> mapConnectError(Params connectParams, Throwable throwable) throws Exception {
        if (throwable instanceof BleAuthenticationException) {
            return Flowable.error(BleExceptionSupplier.AUTHENTICATION);
        }
        if (throwable instanceof BleDisconnectedException) {
            return Flowable.error(BleExceptionSupplier.DISCONNECTED);
        }
        if (throwable instanceof TimeoutException) {
            // The scan finished but no connection arrived in time, so the error is a connection
            // timeout carrying the configured amount, in the Params unit.
            if (scannedBeforeConnection) {
                long timeout = Params.timeout(connectParams);
                return Flowable.error(new KaaSBleConnectionTimeoutException(timeout));
            }
            // No box was found in time: the scan's "device not found".
            return Flowable.error(BleExceptionSupplier.DEVICE_NOT_FOUND);
        }
        return Flowable.error(new KaaSBleException(throwable));
    }

    /**
     * The result argument is ignored; every emitted item gets the same publisher that never
     * signals, so no per-item limit applies.
     */
    private static Publisher<ConnectionResult> neverPublisher(ConnectionResult result) throws Exception {
        return Flowable.never();
    }

    /**
     * The subscription is ignored; each subscribe overwrites the time, so a resubscribe restarts
     * the total-time measurement.
     */
    private static void markStartTime(AtomicReference<DateTime> startTime, Subscription subscription) throws Exception {
        startTime.set(new DateTime());
    }

    // Entry points for the stream callbacks; checked exceptions are rethrown unchanged
    public static void logCompleteConnectionSafe(AtomicReference startTime, ConnectionResult result) {
        try {
            logCompleteConnection(startTime, result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls mapConnectError without taking the instance lock or setting the flag, so it reports
     * whatever scannedBeforeConnection holds at that moment.
     */
    public static Publisher mapConnectErrorSafe(ConnectVehicleUseCase useCase, Params connectParams, Throwable throwable) {
        try {
            return useCase.mapConnectError(connectParams, throwable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Publisher neverPublisherSafe(ConnectionResult result) {
        try {
            return neverPublisher(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Publisher establishConnectionSafe(ConnectVehicleUseCase useCase, VirtualKeyPrivate virtualKey, Params connectParams, KaasScanResult scanResult) {
        try {
            return useCase.establishConnection(virtualKey, connectParams, scanResult);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void logScanBeforeConnectionSafe(ConnectVehicleUseCase useCase, AtomicReference startTime, KaasScanResult scanResult) {
        try {
            useCase.logScanBeforeConnection(startTime, scanResult);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static ConnectionResult successResultSafe(KaasBleConnection kaasBleConnection) {
        try {
            return successResult(kaasBleConnection);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void markStartTimeSafe(AtomicReference startTime, Subscription subscription) {
        try {
            markStartTime(startTime, subscription);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Publisher scanAndConnectSafe(ConnectVehicleUseCase useCase, Params connectParams, VirtualKeyPrivate virtualKey) {
        try {
            return useCase.scanAndConnect(connectParams, virtualKey);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike the lambda in scanAndConnect, this does not reset a per-run scanned flag; it only
     * clears the shared field and sets the time.
     */
    public static void resetStartTimeSafe(ConnectVehicleUseCase useCase, AtomicReference startTime, Disposable disposable) {
        try {
            useCase.resetStartTime(startTime, disposable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler lets a checked Throwable be
     * rethrown without a throws clause. The erased cast throws the original object, this method
     * never returns, and the caller's throw only satisfies flow analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Immutable and built only through Builder, since the constructor is private. The static
     * accessors take the instance and throw NullPointerException when given null.
     */
    @SuppressWarnings("WeakerAccess") public static final class Params {
        private final long timeout;
        private final TimeUnit timeUnit;
        private final boolean disableDeviceTimeSynchronization;

        private Params(long timeout, TimeUnit timeUnit, boolean disableDeviceTimeSynchronization) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
            this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
        }

        public static long timeout(Params params) {
            return params.timeout;
        }

        public static TimeUnit timeUnit(Params params) {
            return params.timeUnit;
        }

        public static boolean disableDeviceTimeSynchronization(Params params) {
            return params.disableDeviceTimeSynchronization;
        }

        /**
         * Produces, for example, Params{timeout=10, timeUnit=SECONDS,
         * disableDeviceTimeSynchronization=false}.
         */
        @SuppressWarnings("NullableProblems") @Override public final String toString() {
            return new StringBuilder("Params")
                .append("{timeout=").append(this.timeout)
                .append(", timeUnit=").append(this.timeUnit)
                .append(", disableDeviceTimeSynchronization=").append(this.disableDeviceTimeSynchronization)
                .append('}').toString();
        }

        /**
         * Unset fields keep Java defaults (timeout 0, timeUnit null, flag false), so timeout(...)
         * must be called before build for scanAndConnect to get past its null check.
         */
        @SuppressWarnings("WeakerAccess") public static final class Builder {
            private long timeout;
            private TimeUnit timeUnit;
            private boolean disableDeviceTimeSynchronization;
            private boolean reSyncVirtualKeys;

            public Builder disableDeviceTimeSynchronization(boolean disableDeviceTimeSynchronization) {
                this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
                return this;
            }

            /**
             * Stored as given; scanAndConnect later treats a negative timeout as 0.
             */
            public Builder timeout(long timeout, TimeUnit timeUnit) {
                this.timeout = timeout;
                this.timeUnit = timeUnit;
                return this;
            }

            /**
             * KAAS asks for it on connect(timeout, reSyncVirtualKeys); the connect reloads the key
             * for the TLS session in any case, so the flag is kept but not read.
             */
            public Builder reSyncVirtualKeys(boolean reSyncVirtualKeys) {
                this.reSyncVirtualKeys = reSyncVirtualKeys;
                return this;
            }

            /**
             * Each call creates a new Params from the current values, so a builder can be changed
             * and reused between builds.
             */
            public Params build() {
                return new Params(this.timeout, this.timeUnit, this.disableDeviceTimeSynchronization);
            }
        }
    }
}
