/*
 * Adapts RxAndroidBle scanning and adapter state to Kaas types. Both scans use low-latency
 * settings with an empty ScanFilter, hop to the computation scheduler, filter results by
 * advertised name, and turn each match into a KaasScanResult from the injected KaasDeviceProvider,
 * the RSSI and a type parsed from the name. The public static predicates and functions wrap
 * private checks declared to throw Exception, and rethrow failures unchanged. stateMapper
 * translates adapter states, both for getState and through ResultMapper.STATE_MAPPER for
 * observeStateChanges.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.KaasDeviceProvider;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class KaasBleClientImpl extends KaasBleClient {
    private final KaasDeviceProvider kaasDeviceProvider;
    private final RxBleClient rxBleClient;

    @Inject
    public KaasBleClientImpl(KaasDeviceProvider kaasDeviceProvider, RxBleClient rxBleClient) {
        this.kaasDeviceProvider = kaasDeviceProvider;
        this.rxBleClient = rxBleClient;
    }

    /**
     * Keeps results whose advertised name equals deviceName ignoring case; a result with a null
     * name never passes.
     */
    public static Predicate<ScanResult> filterDeviceName(String deviceName) {
        // Inlined from the shared DeviceNameFilter holder, whose other role needs the security layer.
        return scanResult -> matchesDeviceName(deviceName, scanResult);
    }

    /**
     * Keeps results whose name parses to a requested type; an empty types array rejects every
     * result.
     */
    public static Predicate<ScanResult> filterKaasDevices(final KaasDevice.Type... types) {
        // Inlined from the shared SwitchingCallback holder (an app-wide lambda holder).
        return scanResult -> matchesKaasDeviceTypes(types, scanResult);
    }

    /**
     * String.matches needs the whole name to match, so "ab12-cd34-0123456789ab" gives Rabbit while
     * the same text plus a suffix gives Other; "RCK" followed by exactly 15 letters or digits
     * gives RemoteCloudKeyGenTwo. A null name throws NullPointerException, so callers test for
     * null first.
     */
    public static KaasDevice.Type getTypeFromName(String name) {
        if (name.matches("^[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}") || name.matches("ACCM[a-z0-9]{16}")) {
            return KaasDevice.Type.Rabbit;
        } else if (name.matches("RCK[a-zA-Z0-9]{15}")) {
            return KaasDevice.Type.RemoteCloudKeyGenTwo;
        }
        return KaasDevice.Type.Other;
    }

    private static boolean isDeviceNamed(String deviceName, ScanResult scanResult) throws Exception {
        final String name = scanResult.getBleDevice().getName();
        return Utils.nonNull(name) && name.equalsIgnoreCase(deviceName);
    }

    /**
     * Only Rabbit and RemoteCloudKeyGenTwo can be accepted: with types {Rabbit, Other} a name
     * parsed as Other or RemoteCloudKeyGenTwo returns false.
     */
    private static boolean isKaasType(KaasDevice.Type[] types, ScanResult scanResult) throws Exception {
        final String name = scanResult.getBleDevice().getName();
        if (Utils.isNull(name)) {
            return false;
        }
        for (KaasDevice.Type type : types) {
            final KaasDevice.Type nameType = getTypeFromName(name);
            if (nameType.equals(KaasDevice.Type.Rabbit) && KaasDevice.Type.Rabbit.equals(type)) {
                return true;
            }
            if (nameType.equals(KaasDevice.Type.RemoteCloudKeyGenTwo) && KaasDevice.Type.RemoteCloudKeyGenTwo.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the provider with (name, MAC) and pairs the device with the RSSI and the parsed type;
     * both filters already drop null names, so the IllegalArgumentException is reached only when a
     * result skips them.
     */
    private static KaasScanResult toKaasScanResult(KaasDeviceProvider kaasDeviceProvider, ScanResult scanResult) throws Exception {
        final String name = scanResult.getBleDevice().getName();
        final String macAddress = scanResult.getBleDevice().getMacAddress();
        if (Utils.isNull(name)) {
            throw new IllegalArgumentException("Filter function provided a null device name");
        }

        return new KaasScanResult(kaasDeviceProvider.getKaasDevice(name, macAddress), scanResult.getRssi(), getTypeFromName(name));
    }

    /**
     * Maps each state to its same-named State; any constant not listed falls through to READY.
     */
    public static State stateMapper(RxBleClient.State state) {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return State.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return State.LOCATION_PERMISSION_NOT_GRANTED;
            case BLUETOOTH_NOT_ENABLED:
                return State.BLUETOOTH_NOT_ENABLED;
            case LOCATION_SERVICES_NOT_ENABLED:
                return State.LOCATION_SERVICES_NOT_ENABLED;
            case READY:
                return State.READY;
            default:
                return State.READY;
        }
    }

    /**
     * If the mapping throws, that exception ends the scan stream with an error.
     */
    public static Function<ScanResult, KaasScanResult> toKaasDevice(final KaasDeviceProvider kaasDeviceProvider) {
        // Inlined from the shared KaasBleDispatchFunction holder, whose other arms need the
        // repository and security layers.
        return scanResult -> mapToKaasScanResult(kaasDeviceProvider, scanResult);
    }

    @Override
    public KaasDevice getKaasDevice(String macAddress) {
        // Passes the MAC as the provider's first argument with null as the second, unlike scans,
        // which pass (name, MAC).
        return kaasDeviceProvider.getKaasDevice(macAddress, null);
    }

    @Override
    public State getState() {
        return stateMapper(rxBleClient.getState());
    }

    @Override
    public Flowable<State> observeStateChanges() {
        // startWith gives each subscriber the current state before any change; DROP discards
        // states that arrive while downstream has no outstanding request.
        return rxBleClient.observeStateChanges().startWith(rxBleClient.getState()).toFlowable(BackpressureStrategy.DROP).map(ResultMapper.STATE_MAPPER);
    }

    @Override
    public Single<KaasScanResult> scanKaasDevice(String macAddress) {
        Plop.d("Scanning device %s...", macAddress);
        // Matches the advertised name against the macAddress argument; firstOrError takes the
        // first match and disposes the scan, and nothing in this chain adds a timeout, so the
        // Single waits until a match or an error.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        // The empty ScanFilter lets every advertisement through, so all filtering happens in Rx
        // after the switch to the computation scheduler.
        return rxBleClient.scanBleDevices(scanSettings, new ScanFilter.Builder().build())
                .observeOn(Schedulers.computation())
                .filter(filterDeviceName(macAddress))
                .firstOrError()
                .map(toKaasDevice(kaasDeviceProvider));
    }

    @Override
    public Flowable<KaasScanResult> scanKaasDevices(KaasDevice.Type... types) {
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        // The conversion to Flowable with DROP comes before observeOn, so results arriving faster
        // than the consumer requests are discarded; the stream stays open until disposed or
        // failed.
        return rxBleClient.scanBleDevices(scanSettings, new ScanFilter.Builder().build())
                .toFlowable(BackpressureStrategy.DROP)
                .observeOn(Schedulers.computation())
                .filter(filterKaasDevices(types))
                .map(toKaasDevice(kaasDeviceProvider));
    }

    /**
     * These three wrappers let the throwing private checks serve as lambdas: any throwable,
     * checked ones included, reaches Rx as the original object rather than wrapped.
     */
    public static KaasScanResult mapToKaasScanResult(KaasDeviceProvider kaasDeviceProvider, ScanResult scanResult) {
        try {
            return toKaasScanResult(kaasDeviceProvider, scanResult);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static boolean matchesKaasDeviceTypes(KaasDevice.Type[] types, ScanResult scanResult) {
        try {
            return isKaasType(types, scanResult);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static boolean matchesDeviceName(String deviceName, ScanResult scanResult) {
        try {
            return isDeviceNamed(deviceName, scanResult);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException and the cast is erased, so no throws
        // clause is needed; the method never returns, and its RuntimeException return type only
        // lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
