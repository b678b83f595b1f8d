/*
 * Lets an RxJava fromCallable defer EcuMessageDataStoreFactory.createDataStore until subscription.
 * Whatever kind is given, call() takes the same single branch and returns that store.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.datasource.EcuMessageDataStoreFactory;

import java.util.concurrent.Callable;

public final class BluetoothNameCallable implements Callable {
    public final int kind;
    public final EcuMessageDataStoreFactory bluetoothName;

    public BluetoothNameCallable(EcuMessageDataStoreFactory bluetoothName, int kind) {
        this.kind = kind;
        this.bluetoothName = bluetoothName;
    }

    @Override
    public final Object call() {
        switch (kind) {
            default:
                return bluetoothName.createDataStore();
        }
    }

}
