/*
 * Turns a store emitted upstream into a device-scoped lookup, using the String captured at
 * construction as the device id. Kind 0 asks an EcuMessageDataStore for that device's ECU
 * messages. Any other kind passes a VirtualKeyDataStore to getSharedVirtualKeyUnchecked, which
 * calls loadVirtualKeysFor.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataStore;
import com.solraria.kaas.core.repository.data.datasource.VirtualKeyDataStore;

import io.reactivex.functions.Function;

public final class SharedDeviceLookupFunction implements Function {
    public final int kind;
    public final String value;

    public SharedDeviceLookupFunction(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object apply(Object p1) {
        switch (kind) {
            case 0:
                return EcuMessageDataRepository.ecuMessagesForDeviceId(value, (EcuMessageDataStore) p1);
            default:
                return VirtualKeyDataRepository.getSharedVirtualKeyUnchecked(value, (VirtualKeyDataStore) p1);
        }
    }

}
