package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.library.internal.controller.timesync.TimeSyncState;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Adapter from TimeSyncState to the ECU-sync-and-TLS stage. The selector is fixed by the
 * constructor overload, so the target cast in apply always matches the type that was passed.
 */
public final class TransferAuthFunction implements Function {
    public final int selector;
    public final Object target;
    public final TransferService transferService;
    public final AuthService authService;
    public final AtomicReference reference;

    public TransferAuthFunction(RabbitAuthenticationController target, TransferService transferService,
                                AuthService authService, AtomicReference reference) {
        this.selector = 0;
        this.target = target;
        this.transferService = transferService;
        this.authService = authService;
        this.reference = reference;
    }

    public TransferAuthFunction(AlternativeRabbitAuthenticationController target, TransferService transferService,
                                AuthService authService, AtomicReference reference) {
        this.selector = 1;
        this.target = target;
        this.transferService = transferService;
        this.authService = authService;
        this.reference = reference;
    }

    @Override
    public final Object apply(Object obj) {
        switch (selector) {
            case 0:
                return RabbitAuthenticationController.invokeConnectAndAuthenticate((RabbitAuthenticationController) target, transferService,
                        authService, reference, (TimeSyncState) obj);
            default:
                return AlternativeRabbitAuthenticationController.invokeConnectAndAuthenticate((AlternativeRabbitAuthenticationController) target, transferService,
                        authService, reference, (TimeSyncState) obj);
        }
    }
}
