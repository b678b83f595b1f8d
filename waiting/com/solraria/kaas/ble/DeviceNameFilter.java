/*
 * Serves two roles. As a Predicate it tests a ScanResult through
 * KaasBleClientImpl.matchesDeviceName with the stored name. As a SingleOnSubscribe it passes that
 * name and the emitter to SharedDeviceCodec.decodeCommandAsync.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.core.security.shared.SharedDeviceCodec;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Predicate;

public final class DeviceNameFilter implements Predicate, SingleOnSubscribe {
    public final String deviceName;

    @Override
    public final boolean test(Object obj) {
        // A non-ScanResult argument fails the cast with ClassCastException.
        return KaasBleClientImpl.matchesDeviceName(this.deviceName, (ScanResult) obj);
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) {
        SharedDeviceCodec.decodeCommandAsync(this.deviceName, singleEmitter);
    }

    public DeviceNameFilter(String str, int i) {
        this.deviceName = str;
    }
}
