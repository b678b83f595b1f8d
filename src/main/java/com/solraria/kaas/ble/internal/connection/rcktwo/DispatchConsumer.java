/*
 * Routes values from the notification stream to the static handlers on RckTwoBleConnection: the
 * shared instance with kind 0 passes notifications to onNotification, and the one with kind 1
 * passes errors to handleError.
 */
package com.solraria.kaas.ble.internal.connection.rcktwo;

import io.reactivex.functions.Consumer;

public final class DispatchConsumer implements Consumer {
    public static final DispatchConsumer notificationConsumer = new DispatchConsumer(0);
    public static final DispatchConsumer errorConsumer = new DispatchConsumer(1);
    public final int kind;

    public DispatchConsumer(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                RckTwoBleConnection.onNotification((RckTwoBleConnection.BleNotification) obj);
                return;
            // Any kind other than 0 is treated as an error.
            default:
                RckTwoBleConnection.handleError((Throwable) obj);
                return;
        }
    }
}
