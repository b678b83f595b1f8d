/*
 * Consumer that passes values between callbacks through a shared AtomicReference. A consumer sees
 * only what other consumers built with the same reference have written. Kinds 0 to 2 reach
 * KaasDeviceImpl, 3 to 8 reach SessionSpeedLogger, and 9 to 14 reach SessionDurationLogger. Kinds
 * taking a Disposable (0, 3, 5, 7, 9, 11, 13) match a subscription hook; the rest receive a
 * connection or result.
 */
package com.solraria.kaas.ble.internal;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.library.internal.timesync.model.TimeSyncResult;
import com.solraria.kaas.library.internal.session2.SessionSpeedLogger;
import com.solraria.kaas.library.internal.session2.SessionDurationLogger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Consumer sharing an {@link AtomicReference}; {@code kind} selects the callback it forwards to.
 */
public final class StateConsumer implements Consumer {

    public final int kind;
    /**
     * Raw AtomicReference whose content type is set only by how the callbacks use it; kind 2
     * stores a KaasBleConnection into it.
     */
    public final AtomicReference target;

    /**
     * Every kind, including 0 and values outside 0 to 14, stores target unchanged, so the switch
     * does not alter the result; kind is assigned first and is not validated.
     */
    public StateConsumer(AtomicReference target, int i) {
        this.kind = i;
        switch (this.kind) {
            case 1:
                this.target = target;
                return;
            case 2:
                this.target = target;
                return;
            case 3:
                this.target = target;
                return;
            case 4:
                this.target = target;
                return;
            case 5:
                this.target = target;
                return;
            case 6:
                this.target = target;
                return;
            case 7:
                this.target = target;
                return;
            case 8:
                this.target = target;
                return;
            case 9:
                this.target = target;
                return;
            case 10:
                this.target = target;
                return;
            case 11:
                this.target = target;
                return;
            case 12:
                this.target = target;
                return;
            case 13:
                this.target = target;
                return;
            case 14:
                this.target = target;
                return;
            default:
                this.target = target;
        }
    }

    @Override
    public final void accept(Object obj) {
        // Each case casts obj to its callback's parameter type, so a value of the wrong type
        // throws ClassCastException before any callback runs.
        switch (this.kind) {
            case 0:
                KaasDeviceImpl.markStartTime(this.target, (Disposable) obj);
                return;
            case 1:
                KaasDeviceImpl.logConnectionSpeed(this.target, (KaasBleConnection) obj);
                return;
            case 2:
                // The only case that writes the reference directly; set replaces any earlier value
                // atomically, so the most recent connection is the one kept.
                this.target.set((KaasBleConnection) obj);
                return;
            case 3:
                SessionSpeedLogger.invokeStartEcuTimer(this.target, (Disposable) obj);
                return;
            case 4:
                SessionSpeedLogger.invokeLogTimeSyncSpeed(this.target, (TimeSyncResult) obj);
                return;
            case 5:
                SessionSpeedLogger.invokeMarkStartTime(this.target, (Disposable) obj);
                return;
            case 6:
                SessionSpeedLogger.invokeLogTlsSessionSpeed(this.target, (AuthenticationController.AuthenticationState) obj);
                return;
            case 7:
                SessionSpeedLogger.invokeMarkTimestamp(this.target, (Disposable) obj);
                return;
            case 8:
                SessionSpeedLogger.invokeLogEcuSyncSpeed(this.target, (com.solraria.kaas.library.ecu.EcuSyncResult) obj);
                return;
            case 9:
                SessionDurationLogger.invokeRecordTlsSessionStart(this.target, (Disposable) obj);
                return;
            case 10:
                SessionDurationLogger.invokeLogEcuSyncDuration(this.target, (com.solraria.kaas.library.ecu.EcuSyncResult) obj);
                return;
            case 11:
                SessionDurationLogger.invokeRecordTimeSyncStart(this.target, (Disposable) obj);
                return;
            case 12:
                SessionDurationLogger.invokeLogTimeSyncDuration(this.target, (TimeSyncResult) obj);
                return;
            case 13:
                SessionDurationLogger.invokeRecordEcuSyncStart(this.target, (Disposable) obj);
                return;
            // Kind 14 and any kind below 0 or above 14 end here.
            default:
                SessionDurationLogger.invokeLogTlsSessionDuration(this.target, (AuthenticationController.AuthenticationState) obj);
        }
    }
}
