/*
 * Holds one device's Bluetooth name and MAC address. It supplies them to the dependency graph
 * along with a connection-state relay and a fixed connection timeout. The factory classes in this
 * package call these methods and turn a null result into a NullPointerException.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleConnection;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.Timeout;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;

public class DeviceModule {
    /**
     * Returned unchanged by provideBluetoothName, so a null here surfaces as a
     * NullPointerException only when a factory asks for it.
     */
    public final String bluetoothName;
    public final String macAddress;

    public DeviceModule(String bluetoothName, String macAddress) {
        this.bluetoothName = bluetoothName;
        this.macAddress = macAddress;
    }

    /**
     * Each call creates a new relay seeded with DISCONNECTED, so a subscriber sees DISCONNECTED
     * first until another state is accepted.
     */
    @DeviceScope
    public static BehaviorRelay<KaasBleConnection.BleConnectionState> provideConnectionStateRelay() {
        return BehaviorRelay.createDefault(KaasBleConnection.BleConnectionState.DISCONNECTED);
    }

    @Named(NamedString.BLUETOOTH_NAME)
    public String provideBluetoothName() {
        return bluetoothName;
    }

    /**
     * Twenty seconds, with a new Timeout object built on every call.
     */
    public Timeout provideConnectionTimeout() {
        return new Timeout(20L, TimeUnit.SECONDS);
    }

    @Named(NamedString.MAC_ADDRESS)
    public String provideMacAddress() {
        return macAddress;
    }

    public class NamedString {

        public static final String BLUETOOTH_NAME = "string_bluetooth_name";
        public static final String MAC_ADDRESS = "string_mac_address";

        private NamedString() {}
    }
}
