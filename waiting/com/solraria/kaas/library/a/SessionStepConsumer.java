/*
 * Routes the timing callbacks of the connect, command and scan flows through one RxJava Consumer,
 * choosing the static helper by kind and passing each the shared AtomicReference along with the
 * emitted value.
 */
package com.solraria.kaas.library.a;

import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.ScanResult;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscription;

public final class SessionStepConsumer implements Consumer {
    public final int kind;
    public final AtomicReference reference;

    public SessionStepConsumer(AtomicReference reference, int kind) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public final void accept(Object value) {
        // Kinds 0, 2 and 4 take the subscribe-time value (a Subscription for 0, a Disposable for 2
        // and 4) and go to the start helpers; 1 and 3 take the emitted result, and any kind above
        // 4 is treated as a ScanResult, so a value of another type fails its cast with
        // ClassCastException.
        switch (this.kind) {
            case 0:
                ConnectVehicle.markStartTimeSafe(this.reference, (Subscription) value);
                return;
            case 1:
                ConnectVehicle.logCompleteConnectionSafe(this.reference, (ConnectionResult) value);
                return;
            case 2:
                SendCommand.recordStartSafe(this.reference, (Disposable) value);
                return;
            case 3:
                SendCommand.logElapsedSafe(this.reference, (CommandResult) value);
                return;
            case 4:
                ScanVehicle.recordStartSafe(this.reference, (Disposable) value);
                return;
            default:
                ScanVehicle.logElapsedSafe(this.reference, (ScanResult) value);
        }
    }
}
