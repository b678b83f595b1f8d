/*
 * Carries the per-call TransferService, AuthService and TLS start-time reference from authenticate
 * into the flatMap after time sync. The SyncResult can then be passed together with them to
 * invokeConnectAndAuthenticate.
 */
package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.library.internal.module.timesync.SyncResult;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Adapter from the time sync result to the ECU-sync-and-TLS stage of RabbitAuthenticationController.
 */
public final class TransferAuthFunction implements Function {
    public final int selector;
    public final Object target;
    public final TransferService transferService;
    public final AuthService authService;
    /**
     * The same AtomicReference that authenticate created; resendEcuMessages later sets and reads
     * it for the TLS timing.
     */
    public final AtomicReference reference;

    public TransferAuthFunction(RabbitAuthenticationController target, TransferService transferService,
                                AuthService authService, AtomicReference reference) {
        // Always 0; apply never reads it.
        this.selector = 0;
        this.target = target;
        this.transferService = transferService;
        this.authService = authService;
        this.reference = reference;
    }

    @Override
    public final Object apply(Object obj) {
        return RabbitAuthenticationController.invokeConnectAndAuthenticate((RabbitAuthenticationController) target, transferService,
                authService, reference, (SyncResult) obj);
    }
}
