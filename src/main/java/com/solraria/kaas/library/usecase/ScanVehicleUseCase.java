/*
 * Reports whether the vehicle tied to the selected virtual key is within BLE range. buildSingle
 * refuses to run while the session flag is off. Otherwise it resolves the selected key, scans for
 * that key's Bluetooth name within the caller's time limit and maps the outcome. A scan hit
 * becomes VISIBLE, a timeout becomes NOT_VISIBLE, and any other failure stays the Single's error.
 * The time from subscription to success is logged as a debug line.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.e.AppPreferences;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * Scan for vehicle
 *
 * SingleSource contains result of scanning for the ble device or an error.
 * Scanning may fail or timeout.
 *
 * Timeout exception: ScanResult.NOT_VISIBLE
 * In case of device scanned successfully: ScanResult.VISIBLE
 */
public class ScanVehicleUseCase extends UseCase<ScanResult, ScanVehicleUseCase.Params> {

    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource;
    /**
     * Read only for the SESSION_OPEN flag, which each call to buildSingle checks before building
     * the scan.
     */
    private final AppPreferences sessionState;
    private final KaasBleClient bleClient;

    @Inject
    public ScanVehicleUseCase(
            com.solraria.kaas.library.executor.ThreadExecutor executor,
            AppPreferences sessionState,
            KaasBleClient bleClient,
            com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeySource) {

        super(executor);

        this.virtualKeySource = virtualKeySource;
        this.sessionState = sessionState;
        this.bleClient = bleClient;
    }

    /**
     * The session flag is read when the Single is built, not when it is subscribed, so a Single
     * built while the session was open still scans if subscribed later.
     */
    @Override
    public final Single<ScanResult> buildSingle(Params params) {

        if (!this.sessionState.getBoolean(AppPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // One holder per built Single, shared by the subscribe and success hooks below; a second
        // subscription to the same Single overwrites the start time.
        final AtomicReference<DateTime> startTime = new AtomicReference<>();
        final Single<VirtualKeyPrivate> virtualKey = this.virtualKeySource.getSelectedVirtualKey();
        final long timeout = Params.timeout(params);
        final TimeUnit timeUnit = Params.timeUnit(params);

        // The hooks sit after flatMap, so the logged time spans both the key lookup and the scan.
        // A NOT_VISIBLE result counts as a success and is timed too, while errors are not logged
        // here.
        return virtualKey
                .flatMap(vk -> ScanVehicleUseCase.scanWithTimeout(this.bleClient, timeout, timeUnit, vk))
                .doOnSubscribe(disposable -> recordStart(startTime))
                .doOnSuccess(result -> logElapsed(startTime, result));
    }

    /**
     * Order matters: the timeout wraps the raw scan, and onErrorResumeNext, placed last, turns its
     * TimeoutException into a result. Example: with 10 and SECONDS and no scan result for the
     * key's Bluetooth name within 10 s, the Single succeeds with NOT_VISIBLE instead of failing.
     */
    private static SingleSource<ScanResult> scanWithTimeout(
            KaasBleClient bleClient,
            long timeout,
            TimeUnit timeUnit,
            VirtualKeyPrivate virtualKeyPrivate) throws Exception {

        return bleClient
                .scanKaasDevice(virtualKeyPrivate.getBluetoothName())
                .timeout(timeout, timeUnit)
                .map(ScanVehicleUseCase::toScanResult)
                .onErrorResumeNext(ScanVehicleUseCase::handleScanError);
    }

    /**
     * The scan payload is ignored, so any device found under the name counts as VISIBLE.
     */
    private static ScanResult toScanResult(KaasScanResult value) throws Exception {
        return ScanResult.VISIBLE;
    }

    /**
     * Only a TimeoutException becomes a result; every other error is re-emitted unchanged as the
     * Single's error.
     */
    private static SingleSource<? extends ScanResult> handleScanError(Throwable th) throws Exception {
        return th instanceof TimeoutException
                ? Single.just(ScanResult.NOT_VISIBLE)
                : Single.error(th);
    }

    private static void recordStart(AtomicReference<DateTime> startTime) throws Exception {
        startTime.set(DateTime.now());
    }

    /**
     * The result argument is unused. startTime holds the value set by the subscribe hook, which
     * runs before any success.
     */
    private static void logElapsed(AtomicReference<DateTime> startTime, ScanResult result) throws Exception {
        final DateTime stopTime = DateTime.now();
        final String intervalTime = Utils.parseToIntervalTime(startTime.get(), stopTime);
        Plop.d("[SPEED] [SCAN VEHICLE] [%s]", intervalTime);
    }

    @Override
    public final String getName() {
        return "ScanVehicle";
    }

    /**
     * Immutable pair of scan limit and unit, built only through of. Neither value is checked; both
     * go straight to timeout.
     */
    public static final class Params {

        private final long timeout;
        private final TimeUnit timeUnit;

        private Params(long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        public static Params of(long timeout, TimeUnit timeUnit) {
            return new Params(timeout, timeUnit);
        }

        public static long timeout(Params params) {
            return params.timeout;
        }

        public static TimeUnit timeUnit(Params params) {
            return params.timeUnit;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Params{");
            sb.append("timeout=").append(timeout);
            sb.append(", timeUnit=").append(timeUnit);
            sb.append('}');
            return sb.toString();
        }
    }
}
