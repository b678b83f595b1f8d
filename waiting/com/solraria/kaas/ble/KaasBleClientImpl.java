package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.KaasDeviceProvider;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import app.callbacks.SwitchingCallback;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Bridges RxBleClient scans and state to KaasDevice results. Every name check runs on the
 * advertised device name.
 */
public class KaasBleClientImpl extends KaasBleClient {
    private final KaasDeviceProvider kaasDeviceProvider;
    private final RxBleClient rxBleClient;

    @Inject
    public KaasBleClientImpl(KaasDeviceProvider kaasDeviceProvider, RxBleClient rxBleClient) {
        this.kaasDeviceProvider = kaasDeviceProvider;
        this.rxBleClient = rxBleClient;
    }

    /**
     * The match is exact but case-insensitive. Scan results without a name never pass.
     */
    public static Predicate<ScanResult> filterDeviceName(String deviceName) {
        return new DeviceNameFilter(deviceName, 0);
    }

    /**
     * An empty types array matches nothing.
     */
    public static Predicate<ScanResult> filterKaasDevices(final KaasDevice.Type... types) {
        return new SwitchingCallback(types);
    }

    /**
     * matches() must cover the whole name, so each pattern is anchored at both ends. The first
     * Rabbit pattern accepts lowercase hex only, so an uppercase variant falls to Other.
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
        final String name = scanResult.a.getName();
        return Utils.nonNull(name) && name.equalsIgnoreCase(deviceName);
    }

    /**
     * A device passes only if its name maps to Rabbit or RemoteCloudKeyGenTwo and that type was
     * requested. Other never matches, and an empty types array returns false.
     */
    private static boolean isKaasType(KaasDevice.Type[] types, ScanResult scanResult) throws Exception {
        final String name = scanResult.a.getName();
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
     * Callers must filter out null names first. Both scan pipelines do this through their name
     * filters.
     */
    private static KaasScanResult toKaasScanResult(KaasDeviceProvider kaasDeviceProvider, ScanResult scanResult) throws Exception {
        final String name = scanResult.a.getName();
        final String macAddress = scanResult.a.b();
        if (Utils.isNull(name)) {
            throw new IllegalArgumentException("Filter function provided a null device name");
        }

        return new KaasScanResult(kaasDeviceProvider.getKaasDevice(name, macAddress), scanResult.b, getTypeFromName(name));
    }

    /**
     * Any state not listed here is reported as READY.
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

    public static Function<ScanResult, KaasScanResult> toKaasDevice(final KaasDeviceProvider kaasDeviceProvider) {
        return new KaasBleDispatchFunction(kaasDeviceProvider);
    }

    @Override
    public KaasDevice getKaasDevice(String macAddress) {
        return kaasDeviceProvider.getKaasDevice(macAddress, null);
    }

    @Override
    public State getState() {
        return stateMapper(rxBleClient.c());
    }

    /**
     * startWith emits the current state first, so subscribers see it before any change. DROP
     * discards states a slow consumer cannot take.
     */
    @Override
    public Flowable<State> observeStateChanges() {
        return rxBleClient.d().startWith(rxBleClient.c()).toFlowable(BackpressureStrategy.DROP).p(ResultMapper.STATE_MAPPER);
    }

    @Override
    public Single<KaasScanResult> scanKaasDevice(String macAddress) {
        Plop.d("Scanning device %s...", macAddress);
        // These are the same settings as scanKaasDevices; keep both in step.
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.b(2);
        builder.a(1);
        ScanSettings scanSettings = new ScanSettings(builder.a, builder.b, 0L, 1, 3, true);
        // The empty ScanFilter lets every advertisement through, so all filtering happens in Rx
        // after the switch to Schedulers.b.
        return rxBleClient.e(scanSettings, new ScanFilter.Builder().a())
                .observeOn(Schedulers.b)
                .filter(filterDeviceName(macAddress))
                .firstOrError()
                .m(toKaasDevice(kaasDeviceProvider));
    }

    @Override
    public Flowable<KaasScanResult> scanKaasDevices(KaasDevice.Type... types) {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.b(2);
        builder.a(1);
        ScanSettings scanSettings = new ScanSettings(builder.a, builder.b, 0L, 1, 3, true);
        return rxBleClient.e(scanSettings, new ScanFilter.Builder().a())
                .toFlowable(BackpressureStrategy.DROP)
                .q(Schedulers.b)
                .l(filterKaasDevices(types))
                .p(toKaasDevice(kaasDeviceProvider));
    }

    /**
     * These wrappers let methods that declare throws Exception serve as Rx functions. Any
     * exception propagates unwrapped.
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
        throw (T) thrown;
    }
}
