/*
 * Authenticates a Rabbit BLE connection as one Single chain. It starts ECU command forwarding,
 * optionally checks time sync, and sends pending ECU messages. It then reloads the virtual key and
 * opens a TLS session, whose not-authenticated failures are retried through AuthRetryFunction.
 * After a successful result it keeps listening for new ECU messages until revoke. State shared
 * across calls is the ecuMessagesDisposable, set by onAuthenticated and released by revoke. Within
 * a call, AtomicReference timestamps are written on subscribe and read on success to log each
 * stage's duration. Small Function classes reach the private steps through the public static
 * invoke entry points.
 */
package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.a.BleExceptionSupplier;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.module.timesync.SyncResult;
import com.solraria.kaas.library.internal.module.timesync.TimeSyncApi;
import com.solraria.kaas.library.model.EcuSyncResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

public final class RabbitAuthenticationController implements AuthenticationController {

    private final EcuMessageSender ecuMessages;
    private final EcuCommandForwarder ecuCommands;
    private final TimeSyncApi timeSync;
    private final SecurityController securityController;

    private final UserAuthenticationController userAuthentication;
    private final VirtualKeyRepository virtualKeyRepository;

    /**
     * The key as passed in. The ECU steps use this instance, while resendEcuMessages reloads a
     * current copy by its id before opening the TLS session.
     */
    private final VirtualKeyPrivate virtualKey;

    /**
     * Read only in authenticate; when true, timeSync is never called.
     */
    private boolean timeSyncSkipped;

    /**
     * Null until the first successful authentication. It is assigned in onAuthenticated and
     * disposed in revoke, which checks for null because revoke can run before any success.
     */
    private Disposable ecuMessagesDisposable;

    public RabbitAuthenticationController(EcuMessageSender ecuMessages, EcuCommandForwarder ecuCommands,
                    @Named("RabbitTimeSynchronisationController") TimeSyncApi timeSync,
                    SecurityController securityController, VirtualKeyRepository virtualKeyRepository,
                    VirtualKeyPrivate virtualKey, boolean timeSyncSkipped) {
        this.ecuMessages = ecuMessages;
        this.ecuCommands = ecuCommands;
        this.timeSync = timeSync;
        this.securityController = securityController;
        // Taken from the KAAS singleton rather than injected, so it may be null. In that case
        // handleUserNotAuthenticated in AuthRetryFunction passes not-authenticated errors on
        // instead of prompting the user.
        this.userAuthentication = KAAS.shared.getUserAuthenticationController();
        this.virtualKeyRepository = virtualKeyRepository;
        this.virtualKey = virtualKey;
        this.timeSyncSkipped = timeSyncSkipped;
    }

    /*
     * Steps of authentication:
     * 1) syncTime (skipped when requested)
     * 2) syncEcuMessages
     * 3) openTlsSession
     */
    @Override
    public final Single<AuthenticationState> authenticate(KaasBleConnection kaasBleConnection) {
        // Start time of the key-reload-and-TLS stage; it is set on subscribe in resendEcuMessages
        // and read when that stage succeeds.
        final AtomicReference<DateTime> currentTime = new AtomicReference<>();

        // Only RabbitBleConnection is accepted; any other KaasBleConnection throws
        // ClassCastException before a Single is built.
        final RabbitBleConnection connection = (RabbitBleConnection) kaasBleConnection;

        final TransferService transferService = connection.getTransferService();
        final AuthService authService = connection.getAuthService();

        // Runs when authenticate is called, not when the returned Single is subscribed, so command
        // forwarding starts even if the caller never subscribes. Revoke disposes it.
        this.ecuCommands.subscribe(transferService, virtualKey);

        final AtomicReference<DateTime> syncTime = new AtomicReference<>();

        Single<SyncResult> timeSyncSingle;

        // With the skip flag, a zero duration is logged and SKIPPED is emitted, which
        // connectAndAuthenticate treats like any state that allows going on.
        if (timeSyncSkipped) {
            Plop.d("[SPEED] [TIME SYNC] [00:00.000]");
            timeSyncSingle = Single.just(SyncResult.SKIPPED);
        } else {
            // The timer starts on subscription, and the elapsed time is logged only on success; an
            // error skips the log.
            timeSyncSingle = timeSync.checkStatus(transferService, virtualKey)
                    .doOnSubscribe(disposable -> startTimeSyncTimer(syncTime, disposable))
                    .doOnSuccess(state -> logTimeSyncSpeed(syncTime, state));
        }

        // TransferAuthFunction calls invokeConnectAndAuthenticate with the time sync result, so
        // the ECU and TLS stages start only after time sync has emitted.
        Single<AuthenticationState> authenticated = timeSyncSingle.flatMap(new TransferAuthFunction(this, transferService, authService, currentTime));
        // The listener for later ECU messages is attached only once the whole chain emits, so a
        // failure at any stage leaves no message subscription. onAuthenticated also ignores
        // unsuccessful states.
        return authenticated.doOnSuccess(state -> onAuthenticated(transferService, state));
    }

    @Override
    public final void revoke() {
        // Revoke may run whether or not authentication succeeded; only the message listener needs
        // a null check.
        securityController.closeSession();
        ecuCommands.dispose();

        if (ecuMessagesDisposable != null) {
            ecuMessagesDisposable.dispose();
        }
    }

    private SingleSource connectAndAuthenticate(TransferService transferService,
                                                AuthService authService,
                                                AtomicReference currentTime,
                                                SyncResult timeSyncState) throws Exception {

        // NEEDED_BUT_NO_INTERNET_CONNECTION, for example, fails the chain with the TIME_SYNC
        // error, while SKIPPED or any other value goes on to the ECU message stage.
        switch (timeSyncState) {
            case NEEDED_BUT_NO_INTERNET_CONNECTION:
            case NEEDED_BUT_BAD_INTERNET_CONNECTION:
                return Single.error(BleExceptionSupplier.TIME_SYNC);
            default:
                // A fresh reference per call keeps the ECU timers of separate authentications
                // apart.
                AtomicReference<DateTime> syncEcuTime = new AtomicReference<>();
                // The stored messages are sent first. Their result only decides whether a warning
                // is logged before the key reload and TLS session.
                return ecuMessages.sendMessages(transferService, virtualKey)
                        .doOnSubscribe(disposable -> startEcuTimer(syncEcuTime, disposable))
                        .doOnSuccess(result -> logEcuSyncSpeed(syncEcuTime, result))
                        .flatMap(result -> resendEcuMessages(authService, currentTime, result));
        }
    }

    private void onAuthenticated(TransferService transferService, AuthenticationController.AuthenticationState authenticationState) throws Exception {
        if (authenticationState.isSuccessful()) {
            // Sync/send a-posteriori messages, if they exist
            Flowable<EcuSyncResult> sent = ecuMessages.observeEcuMessages(virtualKey)
                    .flatMap(new EcuMessageFunction(this, transferService));
            // The subscription is kept so revoke can stop it. Each emission from the message store
            // triggers handleEcuMessages. An error is only logged, and after it the stream has
            // ended, so no further messages are sent until the next successful authentication.
            ecuMessagesDisposable = sent.subscribe(RabbitAuthenticationController::logEcuSent,
                    RabbitAuthenticationController::logEcuMessageError);
        }
    }

    private SingleSource<AuthenticationState> resendEcuMessages(AuthService authService,
                                           AtomicReference<DateTime> currentTime,
                                           EcuSyncResult result) throws Exception {
        // A partial ECU sync does not stop authentication: it is logged and the TLS session is
        // still opened.
        if (!result.isSuccessful()) {
            Plop.w("Impossible to synchronize some ecu messages");
        }
        // Reload the virtual key and open the TLS session with it
        return virtualKeyRepository.getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline())
                .flatMap(new AuthServiceFunction(authService, securityController, userAuthentication, 0))
                .doOnSubscribe(disposable -> markStartTime(currentTime, (Disposable) disposable))
                .doOnSuccess(state -> logTlsSessionSpeed(currentTime, (AuthenticationState) state));
    }


    // Logging functions
    private static void logTimeSyncSpeed(AtomicReference<DateTime> syncTime, SyncResult timeSyncState) throws Exception {
        final DateTime endTime = new DateTime();
        Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(syncTime.get(), endTime));
    }

    private static void markStartTime(AtomicReference<DateTime> currentTime, Disposable disposable) throws Exception {
        currentTime.set(new DateTime());
    }

    private static void startTimeSyncTimer(AtomicReference<DateTime> syncTime, Disposable disposable) throws Exception {
        syncTime.set(new DateTime());
    }

    private static void logTlsSessionSpeed(AtomicReference<DateTime> currentTime, AuthenticationState authenticationState) throws Exception {
        final DateTime ecuTimestamp = new DateTime();
        Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(currentTime.get(), ecuTimestamp));
    }

    private static void logEcuMessageError(Throwable throwable) throws Exception {
        Plop.e(throwable, "An unexpected error occurred while ecu messages were retrieved");
    }

    /**
     * The list only acts as a trigger. When it is non-empty, all pending messages are sent again
     * through sendMessages rather than the items received. An empty list emits a successful result
     * without using the transfer service.
     */
    private Publisher handleEcuMessages(TransferService transferService, List ecuStates) throws Exception {
        if (!ecuStates.isEmpty()) {
            Plop.d("New Ecu messages received");
            return this.ecuMessages.sendMessages(transferService, virtualKey)
                    .toFlowable();
        }

        return Flowable.just(new EcuSyncResult(true));
    }

    private static void startEcuTimer(AtomicReference<DateTime> syncTime, Disposable disposable) throws Exception {
        syncTime.set(new DateTime());
    }

    private static void logEcuSyncSpeed(AtomicReference<DateTime> syncTime, EcuSyncResult result) throws Exception {
        final DateTime ecuTimestamp = new DateTime();
        Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(syncTime.get(), ecuTimestamp));
    }

    private static void logEcuSent(EcuSyncResult result) throws Exception {
        Plop.d("Ecu messages successfully = %s sent to ACCM/ACCM+", result.isSuccessful());
    }

    // Mappers functions
    private static SingleSource openTlsSession(AuthService authService, SecurityController securityController,
                                               UserAuthenticationController userAuthentication, VirtualKeyPrivate virtualKey) throws Exception {
        // retryWhen makes a not-authenticated failure resubscribe openSession from scratch once
        // the user has authenticated. The SessionResult is then mapped to an AuthenticationState
        // by the shared authStateMapper, which calls invokeToAuthenticationState.
        return securityController.openSession(new AuthServiceTlsCommunication(authService), virtualKey, true)
                .retryWhen(new AuthRetryFunction(userAuthentication))
                .map(SessionResultFunction.authStateMapper);
    }

    /**
     * INVALID_KEY and TLS_ALERT count as a failed authentication; any result not named here gives
     * ERROR_UNKNOWN.
     */
    private static AuthenticationState toAuthenticationState(SecurityController.SessionResult result) throws Exception {
        switch (result) {
            case SUCCESSFUL:
                return AuthenticationState.SUCCESSFUL;
            case INVALID_KEY:
            case TLS_ALERT:
                return AuthenticationState.AUTHENTICATION_FAILED;
        }

        return AuthenticationState.ERROR_UNKNOWN;
    }

    // Entry points for the function and consumer classes; checked exceptions are rethrown unchanged
    public static void invokeOnAuthenticated(RabbitAuthenticationController controller, TransferService transferService,
                                             AuthenticationController.AuthenticationState authenticationState) {
        try {
            controller.onAuthenticated(transferService, authenticationState);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeMarkStartTime(AtomicReference reference, Disposable disposable) {
        try {
            markStartTime(reference, disposable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeLogTlsSessionSpeed(AtomicReference reference, AuthenticationController.AuthenticationState authenticationState) {
        try {
            logTlsSessionSpeed(reference, authenticationState);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called by AuthServiceFunction for each reloaded key.
     */
    public static SingleSource invokeOpenTlsSession(AuthService authService, SecurityController securityController,
                                                    UserAuthenticationController userAuthentication, VirtualKeyPrivate virtualKey) {
        try {
            return openTlsSession(authService, securityController, userAuthentication, virtualKey);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeLogEcuSent(EcuSyncResult result) {
        try {
            logEcuSent(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeStartEcuTimer(AtomicReference reference, Disposable disposable) {
        try {
            startEcuTimer(reference, disposable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeStartTimeSyncTimer(AtomicReference reference, Disposable disposable) {
        try {
            startTimeSyncTimer(reference, disposable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static SingleSource invokeResendEcuMessages(RabbitAuthenticationController controller, AuthService authService,
                                                       AtomicReference reference, EcuSyncResult result) {
        try {
            return controller.resendEcuMessages(authService, reference, result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeLogEcuSyncSpeed(AtomicReference reference, EcuSyncResult result) {
        try {
            logEcuSyncSpeed(reference, result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called by TransferAuthFunction with the time sync result.
     */
    public static SingleSource invokeConnectAndAuthenticate(RabbitAuthenticationController controller, TransferService transferService,
                                                            AuthService authService, AtomicReference reference, SyncResult timeSyncState) {
        try {
            return controller.connectAndAuthenticate(transferService, authService, reference, timeSyncState);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called by SessionResultFunction.authStateMapper, selector 1.
     */
    public static AuthenticationController.AuthenticationState invokeToAuthenticationState(SecurityController.SessionResult result) {
        try {
            return toAuthenticationState(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeLogEcuMessageError(Throwable throwable) {
        try {
            logEcuMessageError(throwable);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void invokeLogTimeSyncSpeed(AtomicReference reference, SyncResult timeSyncState) {
        try {
            logTimeSyncSpeed(reference, timeSyncState);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called by EcuMessageFunction with selector 2 for each list emitted by observeEcuMessages.
     */
    public static Publisher invokeHandleEcuMessages(RabbitAuthenticationController controller, TransferService transferService, List ecuStates) {
        try {
            return controller.handleEcuMessages(transferService, ecuStates);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same unchecked rethrow as in AuthRetryFunction: erasure makes the cast a no-op, and the
     * return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
