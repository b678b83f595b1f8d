/*
 * Authenticates an RckTwoBleConnection as one Single: a time sync status check, then an ECU
 * message sync, then a virtual key lookup and a TLS session over the connection's AuthService with
 * user-authentication retries. Each stage's start time sits in an AtomicReference set on subscribe
 * and is logged as a duration on success. A successful result starts a lasting subscription that
 * forwards newly observed ECU messages. revoke tears down the session, command forwarding, time
 * sync and that subscription.
 */
package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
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

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

/**
 * Works only with RckTwoBleConnection connections. The ECU message subscription made after a
 * successful authentication is kept in ecuMessageSubscription until revoke disposes it.
 */
public final class SessionController implements AuthenticationController {


    private final EcuMessageSender ecuMessages;

    private final EcuCommandForwarder ecuCommands;

    private final TimeSyncApi timeSync;

    private final SecurityController securityController;

    /**
     * Read from KAAS.shared at construction rather than passed in. If it is null,
     * AuthenticationRetryFunction ends the TLS open on user-not-authenticated errors instead of
     * prompting the user.
     */
    private final UserAuthenticationController userAuthentication;

    private final VirtualKeyRepository virtualKeyRepository;

    private final VirtualKeyPrivate virtualKey;

    /**
     * Holds the ECU message observation started by subscribeEcuMessages.
     */
    private Disposable ecuMessageSubscription;

    public SessionController(EcuMessageSender ecuMessages,
                             EcuCommandForwarder ecuCommands,
                             TimeSyncApi timeSync,
                             SecurityController controller,
                             VirtualKeyRepository repository,
                             VirtualKeyPrivate virtualKey) {
        this.ecuMessages = ecuMessages;
        this.ecuCommands = ecuCommands;
        this.timeSync = timeSync;
        this.securityController = controller;
        this.userAuthentication = KAAS.shared.getUserAuthenticationController();
        this.virtualKeyRepository = repository;
        this.virtualKey = virtualKey;
    }

    // Time sync first, then ecu message sync, then the TLS session is opened.
    @Override
    public final Single<AuthenticationController.AuthenticationState> authenticate(KaasBleConnection connection) {
        // Passed down the chain so syncEcuMessages can record the TLS start and log its duration.
        AtomicReference<DateTime> tlsSessionTime = new AtomicReference<>();

        // Any other KaasBleConnection type fails here with a ClassCastException, thrown by
        // authenticate itself rather than through the returned Single.
        RckTwoBleConnection rckTwoConnection = (RckTwoBleConnection) connection;
        TransferService transferService = rckTwoConnection.getTransferService();
        AuthService authService = rckTwoConnection.getAuthService();

        // These two calls run as soon as authenticate is called, whether or not the returned
        // Single is ever subscribed.
        ecuCommands.subscribe(transferService, virtualKey);
        timeSync.observeStatus(transferService, virtualKey);
        AtomicReference<DateTime> timeSyncTime = new AtomicReference<>();
        // The chain stops at the first error. A time sync failure, the TIME_SYNC error or a failed
        // TLS open reaches the caller, and subscribeEcuMessages then never runs.
        return timeSync.checkStatus(transferService, virtualKey)
                .doOnSubscribe(disposable -> recordTimeSyncStart(timeSyncTime, disposable))
                .doOnSuccess(state -> logTimeSyncDuration(timeSyncTime, state))
                .flatMap(state -> authenticateOrRetry(transferService, authService, tlsSessionTime, state))
                .doOnSuccess(state -> subscribeEcuMessages(transferService, state));
    }

    @Override
    public final void revoke() {
        securityController.closeSession();
        ecuCommands.dispose();
        timeSync.cancelSync();

        // The field is copied to a local so the null check and dispose act on the same
        // subscription. ecuMessageSubscription is null until an authentication has succeeded.
        Disposable ecuMessageSubscription = this.ecuMessageSubscription;
        if (ecuMessageSubscription != null) {
            ecuMessageSubscription.dispose();
        }
    }

    private SingleSource<AuthenticationController.AuthenticationState> syncEcuMessages(AuthService authService,
            AtomicReference<DateTime> tlsSessionTime, EcuSyncResult result) throws Exception {
        // A failed ECU sync is only logged; the TLS session is still opened.
        if (!result.getSuccessful()) {
            Plop.w("Impossible to synchronize some ecu messages");
        }

        SecurityController controller = securityController;
        UserAuthenticationController authenticationController = userAuthentication;
        // The TLS timer starts when this Single is subscribed. The logged TLS duration therefore
        // includes the repository lookup and any waits for user authentication, not just the
        // handshake.
        return virtualKeyRepository.getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline())
                .flatMap(key -> openTlsSession(authService, controller, authenticationController, key))
                .doOnSubscribe(disposable -> recordTlsSessionStart(tlsSessionTime, disposable))
                .doOnSuccess(state -> logTlsSessionDuration(tlsSessionTime, state));
    }

    private SingleSource<AuthenticationController.AuthenticationState> authenticateOrRetry(TransferService transferService,
            AuthService authService, AtomicReference<DateTime> tlsSessionTime, SyncResult timeSyncState)
            throws Exception {
        // Only a time sync that was needed but had no working internet connection stops the flow,
        // with the time sync error. Every other state goes on to the ECU sync.
        switch (timeSyncState) {
            case NEEDED_BUT_NO_INTERNET_CONNECTION:
            case NEEDED_BUT_BAD_INTERNET_CONNECTION: {
                return Single.error(BleExceptionSupplier.TIME_SYNC);
            }
            default: {
                // Each call gets its own ECU timer, started on subscribe and read when the send
                // succeeds.
                AtomicReference<DateTime> ecuSyncTime = new AtomicReference<>();
                return ecuMessages.sendMessages(transferService, virtualKey)
                        .doOnSubscribe(disposable -> recordEcuSyncStart(ecuSyncTime, disposable))
                        .doOnSuccess(result -> logEcuSyncDuration(ecuSyncTime, result))
                        .flatMap(result -> syncEcuMessages(authService, tlsSessionTime, result));
            }
        }
    }

    // After a successful authentication, newly received ecu messages are sent as they arrive.
    private void subscribeEcuMessages(TransferService transferService,
                                      AuthenticationController.AuthenticationState state) throws Exception {
        // Non-successful states leave the field untouched, and each successful authenticate stores
        // a new subscription in it.
        if (state.isSuccessful()) {
            // An error from observing or sending ends this subscription and is only logged by
            // logEcuSyncError. It does not affect the authentication result already delivered.
            ecuMessageSubscription = ecuMessages.observeEcuMessages(virtualKey)
                    .flatMap(messages -> sendNewEcuMessages(transferService, messages))
                    .subscribe(SessionController::logEcuMessagesSent, SessionController::logEcuSyncError);
        }
    }

    private Publisher<EcuSyncResult> sendNewEcuMessages(TransferService transferService, List<?> messages)
            throws Exception {
        // An empty list emits a successful result without sending anything. For example, an empty
        // update makes logEcuMessagesSent log successfully = true.
        if (!messages.isEmpty()) {
            Plop.d("New ecu messages received");
            return ecuMessages.sendMessages(transferService, virtualKey).toFlowable();
        }
        EcuSyncResult successfulResult = new EcuSyncResult(true);
        return Flowable.just(successfulResult);
    }

    private static SingleSource<AuthenticationController.AuthenticationState> openTlsSession(AuthService authService,
            SecurityController securityController,
            UserAuthenticationController userAuthentication,
            VirtualKeyPrivate virtualKey) throws Exception {
        // The wrapper and arguments are built once per call. retryWhen resubscribes to this same
        // openSession Single each time AuthenticationRetryFunction emits.
        return securityController.openSession(new AuthServiceTlsCommunication(authService), virtualKey, false)
                .retryWhen(new AuthenticationRetryFunction(userAuthentication))
                .map(SessionController::toAuthenticationState);
    }

    private static AuthenticationController.AuthenticationState toAuthenticationState(
            SecurityController.SessionResult sessionResult) throws Exception {
        // INVALID_KEY and TLS_ALERT both map to AUTHENTICATION_FAILED. Every SessionResult other
        // than these three becomes ERROR_UNKNOWN.
        switch (sessionResult) {
            case SUCCESSFUL:
                return AuthenticationController.AuthenticationState.SUCCESSFUL;
            case INVALID_KEY:
            case TLS_ALERT:
                return AuthenticationController.AuthenticationState.AUTHENTICATION_FAILED;
            default:
                return AuthenticationController.AuthenticationState.ERROR_UNKNOWN;
        }
    }

    /**
     * Called from doOnSubscribe; records the ECU sync start that logEcuSyncDuration measures
     * against.
     */
    private static void recordEcuSyncStart(AtomicReference<DateTime> ecuSyncTime, Disposable disposable)
            throws Exception {
        ecuSyncTime.set(new DateTime());
    }

    private static void logEcuMessagesSent(EcuSyncResult result) throws Exception {
        Plop.d("Ecu messages successfully = %s sent to RCK2 ", Boolean.valueOf(result.getSuccessful()));
    }

    /**
     * Measures from the start stored by recordEcuSyncStart to now. It runs on success only, so a
     * failed sync leaves no speed line.
     */
    private static void logEcuSyncDuration(AtomicReference<DateTime> ecuSyncTime, EcuSyncResult result)
            throws Exception {
        Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(ecuSyncTime.get(), new DateTime()));
    }

    private static void recordTlsSessionStart(AtomicReference<DateTime> tlsSessionTime, Disposable disposable)
            throws Exception {
        tlsSessionTime.set(new DateTime());
    }

    private static void logTlsSessionDuration(AtomicReference<DateTime> tlsSessionTime,
            AuthenticationController.AuthenticationState state) throws Exception {
        Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(tlsSessionTime.get(), new DateTime()));
    }

    private static void recordTimeSyncStart(AtomicReference<DateTime> timeSyncTime, Disposable disposable)
            throws Exception {
        timeSyncTime.set(new DateTime());
    }

    /**
     * Like the other duration loggers, this logs the time between the stored start and now, here
     * for the time sync status check.
     */
    private static void logTimeSyncDuration(AtomicReference<DateTime> timeSyncTime, SyncResult state)
            throws Exception {
        Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(timeSyncTime.get(), new DateTime()));
    }

    /**
     * Reached when the ECU message subscription fails, which also ends it. Later messages are not
     * forwarded until another successful authenticate.
     */
    private static void logEcuSyncError(Throwable error) throws Exception {
        Plop.e(error, "An unexpected error occurred while ecu messages were retrieved");
    }

}
