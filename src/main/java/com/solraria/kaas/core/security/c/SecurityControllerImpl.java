/*
 * Implements SecurityController on injected collaborators: keyStoreController supplies key pairs,
 * secretStore runs the TLS handshake, writes and decrypted reads, ecuCommandPrivate signs,
 * verifies and streams state, and sharedDeviceStore performs Desfire authentication. The
 * constructor injects from SecurityComponentHolder, so that holder must be initialised before any
 * instance is built. A successful openSession starts one forwarding subscription from secretStore
 * into idProcessor, which tlsDataReceived exposes, and closeSession disposes it. Desfire
 * authentications share one cached key pair, currentSession, loaded through the replayed stream
 * ecuMessages; both are cleared after an authentication or once the key-material delay has passed.
 */
package com.solraria.kaas.core.security.c;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.security.c.d.SecureSession;
import com.solraria.kaas.core.security.channel.PrefixedTlsCommunication;
import com.solraria.kaas.core.security.contactless.desfire.DesfireAuthenticator;
import com.solraria.kaas.core.security.controller.AbstractSecurityController;
import com.solraria.kaas.core.security.controller.KeyManager;
import com.solraria.kaas.core.security.core.BufferStatus;
import com.solraria.kaas.core.security.core.DesfireStatus;
import com.solraria.kaas.core.security.core.KeyStatus;
import com.solraria.kaas.core.security.core.TlsStatus;
import com.solraria.kaas.core.security.core.TlsStatusMessage;
import com.solraria.kaas.core.security.internal.di.SecurityComponentHolder;
import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.storage.preferences.DeviceIdUpdater;
import com.solraria.kaas.core.security.vault.keystore.KeystoreManager;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class SecurityControllerImpl extends AbstractSecurityController {
    @Inject
    public KeyManager keyStoreController;
    @Inject
    public com.solraria.kaas.core.security.core.RxSecurityCore ecuCommandPrivate;
    @Inject
    public DesfireAuthenticator sharedDeviceStore;
    @Inject
    public SecureSession secretStore;
    @Inject
    public DeviceIdUpdater certificateStore;

    /**
     * Forwards decrypted session data into idProcessor; it is non-null only between a successful
     * openSession and closeSession, which stops subscribeSessionOutcome from subscribing twice.
     */
    private Disposable keyMaterialSubscription;

    /**
     * Hot stream of session plaintext: a PublishProcessor keeps nothing, so subscribers only see
     * data that arrives after they subscribe, and once an error reaches it, it stays terminated.
     */
    private PublishProcessor<UnencryptedData> idProcessor = PublishProcessor.create();
    private PublishProcessor<UnencryptedData> messageProcessor = PublishProcessor.create();

    /**
     * Key pair cached between Desfire authentications: storeSession sets it, and clearKeyMaterial,
     * clearAfterAuthentication and clearDesfireState reset it.
     */
    private EccKeypair currentSession;

    /**
     * Loads the key pair once and shares it: replay(1) hands the same pair to later subscribers.
     * Null means the next authentication builds a new stream.
     */
    private Flowable<EccKeypair> ecuMessages;

    /**
     * Last prioritize value given to openSession, reused when updateTlsCommunication rebuilds the
     * channel; true until openSession is first called.
     */
    private boolean sessionFlag = true;
    /**
     * Delay between loading the key pair and dropping it; the constructor replaces the initial 0
     * with keyMaterialTimeout, which is 30 seconds under the factory's Config.
     */
    private Integer timeout = 0;
    /**
     * One shared background thread runs the key-loading subscription.
     */
    private Scheduler scheduler = Schedulers.single();
    private TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Injection must come first because each later line uses an injected field; the handshake
     * timeout and retry policy are set before any handshake can start, e.g. 5 seconds and one
     * retry after one second with the factory defaults.
     */
    public SecurityControllerImpl(Context context, final int tlsHandshakeTimeout, final TimeUnit tlsHandshakeTimeoutUnit, final int tlsHandshakeMaxRetries, final int tlsHandshakeRetryDelay, final TimeUnit tlsHandshakeRetryDelayUnit, final int keyMaterialTimeout, final TimeUnit keyMaterialTimeoutUnit) {
        super();
        SecurityComponentHolder.getInstance().inject(this);
        certificateStore.update();
        secretStore.setHandshakeTimeout(tlsHandshakeTimeout, tlsHandshakeTimeoutUnit);
        secretStore.setRetryPolicy(tlsHandshakeMaxRetries, tlsHandshakeRetryDelay, tlsHandshakeRetryDelayUnit);
        timeout = keyMaterialTimeout;
        timeUnit = keyMaterialTimeoutUnit;
    }

    @Override
    public Single<SecurityController.InitResult> initProvider(boolean init) {
        // The configure result is ignored; keys are loaded with getKeys(false), and a non-null
        // pair gives SUCCESSFUL while null gives ERROR_NOT_HARDWARE_BACKED.
        return keyStoreController.configure(init)
                .flatMap(this::loadDefaultKeyMaterial)
                .map(SecurityControllerImpl::toInitResult);
    }

    /**
     * The serial-number write is only built here; Single.zip in desfireAuthentication subscribes
     * to it first, then to the authentication, and waits for both.
     */
    public Single<DesfireAuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest) {

        // The serial number is cast to int and split into 4 bytes, which are written as elements 0
        // to 3 in index order.
        byte[] serialArray = Utils.intToByteArray((int) virtualKeyPrivate.getSerialNumber(), 4);
        Single<DesfireWriteDataResponse> operationAfterAuthentication = desfireCommunication.writeData(DesfireWriteDataRequest.build(serialArray[0], serialArray[1], serialArray[2], serialArray[3]));

        // Reading the field once keeps the null check and its use on the same value. A cached pair
        // is reused and cleared only after a successful authentication; after a failure it stays
        // until the delayed clear.
        EccKeypair session = currentSession;
        if (session != null) {
            return Single.just(session)
                    .flatMap(cachedSession -> desfireAuthenticationSuccess(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, cachedSession));
        } else {
            // The stream is built only when absent, so authentications that start before the first
            // load finishes share one key load.
            if (ecuMessages == null) {
                // LATEST keeps only the newest pair under backpressure, and refCount connects on
                // the first subscriber. The internal subscription below starts the load, caches
                // the pair through storeSession, waits timeout units, then clears it; an error
                // clears the Desfire state instead.
                ecuMessages = Flowable
                        .create((FlowableEmitter<EccKeypair> emitter) -> forwardCommandEvents(virtualKeyPrivate, emitter), BackpressureStrategy.LATEST)
                        .replay(1)
                        .refCount()
                        .subscribeOn(scheduler);

                // The key material is kept for the configured delay and then dropped.
                ecuMessages
                        .map(this::storeSession)
                        .delay(timeout, timeUnit)
                        .doOnNext(this::clearKeyMaterial)
                        .doOnError(error -> clearDesfireState())
                        .subscribe(SecurityControllerImpl::logKeyMaterialDeleted, SecurityControllerImpl::logKeyMaterialDeletionError);
            }

            // firstOrError takes the single pair emitted; the terminate path clears the cache on
            // success and on error, so a freshly loaded pair serves this authentication only.
            return ecuMessages
                    .firstOrError()
                    .flatMap(newSession -> desfireAuthenticationTerminate(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, newSession));
        }
    }

    /**
     * doOnTerminate clears the cached pair whether the authentication succeeds or fails.
     */
    private SingleSource<DesfireAuthenticationState> desfireAuthenticationTerminate(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest, Single<DesfireWriteDataResponse> operationAfterAuthentication, EccKeypair session) throws Exception {
        return desfireAuthentication(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, session)
                .doOnTerminate(this::clearDesfireState);
    }

    /**
     * Only a success clears the cache; a failed authentication leaves the cached pair in place.
     */
    private SingleSource<DesfireAuthenticationState> desfireAuthenticationSuccess(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest, Single<DesfireWriteDataResponse> operationAfterAuthentication, EccKeypair session) throws Exception {
        return desfireAuthentication(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, session)
                .doOnSuccess(this::clearAfterAuthentication);
    }

    /**
     * Caches the pair as it passes through, before the delay that later drops it.
     */
    private EccKeypair storeSession(EccKeypair session) throws Exception {
        currentSession = session;
        return session;
    }

    /**
     * Subscribes only when the status is OK and no forwarding exists, so a second successful open
     * keeps the first forwarding.
     */
    private void subscribeSessionOutcome(TlsStatus intent) throws Exception {
        if (intent.isOk() && keyMaterialSubscription == null) {
            keyMaterialSubscription = secretStore.observeCommands()
                    .map(UnencryptedData::new)
                    .subscribe(idProcessor::onNext, idProcessor::onError);
        }
    }

    /**
     * The shared device public key is Base64-decoded from its platform-charset bytes; a null key
     * throws here, and the calling flatMap turns that into an error of the returned Single. If
     * either zipped source fails, the result fails.
     */
    private Single<DesfireAuthenticationState> desfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest, Single<DesfireWriteDataResponse> operationAfterAuthentication, EccKeypair session) {
        return Single
                .zip(operationAfterAuthentication,
                        sharedDeviceStore.authenticate(Base64.decode(virtualKeyPrivate.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT), session.getPrivateKey(), applicationIdForRequest, desfireCommunication),
                        SecurityControllerImpl::keepAuthenticationState
        );
    }

    /**
     * Enum values are converted by name; a name missing from TlsState's enums makes valueOf throw
     * and fails the Single.
     */
    public Single<TlsState> getTlsState() {
        return ecuCommandPrivate.getState()
                .map(SecurityControllerImpl::toTlsState);
    }

    /**
     * Forwards the delay to the key manager directly, bypassing the keyMaterialTimeout used for
     * Desfire.
     */
    public void setKeyStoreDurationDelayForTest(int seconds) {
        keyStoreController.setDelay(seconds);
    }

    /**
     * Restarts secretStore on a new channel, reusing the last prioritize flag and the key's slot
     * id.
     */
    public void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKeyPrivate) {
        secretStore.start(new PrefixedTlsCommunication(tlsCommunication, sessionFlag, slotIdOrZero(virtualKeyPrivate)));
    }

    /**
     * Converted by name through toDesfireAuthenticationState; an unknown name errors the stream.
     */
    public Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged() {
        return ecuCommandPrivate.getId()
                .map(SecurityControllerImpl::toDesfireAuthenticationState);
    }

    @Override
    public Single<Boolean> verifyData(byte[] publicKey, byte[] data, byte[] signature) {
        // Only status 0 maps to true; see toVerifyResult.
        return ecuCommandPrivate.verify(publicKey, data, signature)
                .map(SecurityControllerImpl::toVerifyResult);
    }

    public Single<KeystoreManager.KeystoreState> checkVaultState() {
        return keyStoreController.getStatus();
    }

    @Override
    public void reset() {
        // Clears only the key manager; the open session and the cached Desfire pair are left as
        // they are.
        keyStoreController.clear();
    }

    public void resetDesfireAuthentication() {
        // Disposes the authenticator only; currentSession and ecuMessages are unchanged.
        sharedDeviceStore.dispose();
    }

    /**
     * Loads the pair, keeps its private key and signs the data with it through ecuCommandPrivate.
     */
    public Single<byte[]> signData(boolean useFingerPrint, byte[] data) {
        // getKeys receives the negation of useFingerPrint.
        return Single.just(useFingerPrint)
                .flatMap(this::loadKeyMaterial)
                .map(EccKeypair::getPrivateKey)
                .flatMap(signKey -> signWithKey(data, signKey));
    }

    @Override
    public Single<SecurityController.OperationResult> tlsWriteData(byte[] data) {
        // Reads the session state first; data is written only when the state is OPEN, otherwise
        // TLS_SESSION_CLOSED is returned without writing.
        return secretStore.getMessage()
                .flatMap(state -> writeIfOpen(data, state));
    }

    @Override
    public Flowable<UnencryptedData> tlsDataReceived() {
        // Every call returns the same processor, which carries data from any session whose
        // forwarding subscription is live.
        return idProcessor;
    }

    public Flowable<TlsState> tlsStateChanged() {
        // Each state is converted by name through toTlsState.
        return ecuCommandPrivate.observeState()
                .map(SecurityControllerImpl::toTlsState);
    }

    @Override
    public Single<String> getPublicKey(boolean init) {
        // The init flag is negated before getKeys, and the key bytes are stripped of their PEM
        // armour.
        return keyStoreController.getKeys(!init)
                .map(EccKeypair::getPublicKey)
                .map(SecurityControllerImpl::toPublicKeyString);
    }

    @Override
    public Single<SecurityController.SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKeyPrivate, boolean prioritize) {
        // Stored before the handshake so that a later updateTlsCommunication uses the same
        // priority.
        this.sessionFlag = prioritize;
        // A missing shared device key is passed on as null instead of failing here.
        byte[] ecuCommPU = virtualKeyPrivate.getSharedDevicePublicKey() != null ? Base64.decode(virtualKeyPrivate.getSharedDevicePublicKey(), Base64.DEFAULT) : null;
        // Uses the negated online flag, the same flag forwardCommandEvents uses for Desfire.
        return keyStoreController
                .getKeys(!virtualKeyPrivate.isFlagClientDevicePublicKeyOnline())
                .flatMap((ecuCommand) -> emitOpenSession(ecuCommPU, tlsCommunication, prioritize, virtualKeyPrivate, ecuCommand))
                .doOnSuccess(this::subscribeSessionOutcome)
                .map(SecurityControllerImpl::toSessionResult);
    }

    @Override
    public void closeSession() {
        // A local copy keeps the null check and the dispose on the same reference.
        Disposable subscription = keyMaterialSubscription;
        if (subscription != null) {
            subscription.dispose();
            keyMaterialSubscription = null;
        }
        // The session is closed even when no forwarding subscription existed.
        secretStore.close();
    }

    /**
     * The handshake runs over a channel that carries the prioritize flag and the slot id.
     */
    private SingleSource<TlsStatus> emitOpenSession(byte[] ecuCommPU, TlsCommunication tlsCommunication, boolean prioritize, VirtualKeyPrivate virtualKeyPrivate, EccKeypair ecuCommand) throws Exception {
        return secretStore.handshake(ecuCommand.getPrivateKey(), ecuCommPU, new PrefixedTlsCommunication(tlsCommunication, prioritize, slotIdOrZero(virtualKeyPrivate)));
    }

    public Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate virtualKeyPrivate) {
        return messageProcessor;
    }

    /**
     * A successful load is emitted and completes the stream; a retrieval error is logged and
     * passed on to the stream as an error.
     */
    private void forwardCommandEvents(VirtualKeyPrivate virtualKeyPrivate, FlowableEmitter<EccKeypair> emitter) throws Exception {
        // doOnError passes the failure to the stream; the subscribe handler only logs it. This
        // subscription is not tied to the emitter, so cancelling the stream does not stop the
        // load.
        keyStoreController.getKeys(!virtualKeyPrivate.isFlagClientDevicePublicKeyOnline())
                .doOnSuccess(session -> emitIfNotCancelled(emitter, session))
                .doOnError(emitter::onError)
                .subscribe(SecurityControllerImpl::logKeyMaterialRetrieved, SecurityControllerImpl::logKeyMaterialRetrievalError);
    }

    /**
     * A cancelled emitter drops the pair; otherwise exactly one pair is emitted and the stream
     * completes.
     */
    private static void emitIfNotCancelled(FlowableEmitter<EccKeypair> emitter, EccKeypair session) throws Exception {
        if (!emitter.isCancelled()) {
            emitter.onNext(session);
            emitter.onComplete();
        }
    }

    /**
     * getKeys receives the negation of useFingerPrint.
     */
    private SingleSource<EccKeypair> loadKeyMaterial(Boolean useFingerPrint) throws Exception {
        return keyStoreController.getKeys(!useFingerPrint);
    }

    // The outcome of the initialisation is not used; the key material is always requested with the flag cleared.
    private SingleSource<EccKeypair> loadDefaultKeyMaterial(Boolean initialized) throws Exception {
        return keyStoreController.getKeys(false);
    }

    /**
     * A null pair is read as key material that is not hardware-backed.
     */
    private static SecurityController.InitResult toInitResult(EccKeypair session) throws Exception {
        if (session != null) {
            return SecurityController.InitResult.SUCCESSFUL;
        }
        return SecurityController.InitResult.ERROR_NOT_HARDWARE_BACKED;
    }

    private SingleSource<byte[]> signWithKey(byte[] data, byte[] signKey) throws Exception {
        return ecuCommandPrivate.sign(signKey, data);
    }

    /**
     * Every status that is not successful becomes ERROR_UNKNOWN.
     */
    private static SecurityController.OperationResult toOperationResult(BufferStatus result) throws Exception {
        if (result.isSuccessful()) {
            return SecurityController.OperationResult.SUCCESSFUL;
        }
        return SecurityController.OperationResult.ERROR_UNKNOWN;
    }

    /**
     * Any state other than OPEN reports TLS_SESSION_CLOSED.
     */
    private SingleSource<SecurityController.OperationResult> writeIfOpen(byte[] data, TlsStatusMessage state) throws Exception {
        if (state.getState() == TlsStatusMessage.SessionState.OPEN) {
            return secretStore.fetchSerialNumber(data).map(SecurityControllerImpl::toOperationResult);
        }
        return Single.just(SecurityController.OperationResult.TLS_SESSION_CLOSED);
    }

    private static void logKeyMaterialRetrieved(EccKeypair session) throws Exception {
        Plop.i("KeyMaterial retrieved");
    }

    private static void logKeyMaterialRetrievalError(Throwable error) throws Exception {
        Plop.e(error, "Error retrieving keyMaterial");
    }

    /**
     * All three fields are converted by name, and each must exist in TlsState's enums.
     */
    private static TlsState toTlsState(TlsStatusMessage message) throws Exception {
        return TlsState.build(TlsState.SessionState.valueOf(message.getState().name()),
                TlsState.AlertLevel.valueOf(message.getLevel().name()),
                TlsState.AlertDescription.valueOf(message.getDescription().name()));
    }

    private static void logKeyMaterialDeletionError(Throwable error) throws Exception {
        Plop.e("Error deleting keyMaterial");
    }

    private static void logKeyMaterialDeleted(EccKeypair session) throws Exception {
        Plop.d("keyMaterial deleted");
    }

    // Strips the PEM armour and line breaks from the public key.
    private static String toPublicKeyString(byte[] publicKey) throws Exception {
        // For example, "-----BEGIN PUBLIC KEY-----\nAAAA\nBBBB\n-----END PUBLIC KEY-----\n\0"
        // becomes "AAAABBBB". The footer is removed only when it ends with a newline and NUL;
        // otherwise just its newlines go.
        return new String(publicKey, StandardCharsets.UTF_8).replace("-----BEGIN PUBLIC KEY-----\n", "")
                .replace("\n-----END PUBLIC KEY-----\n\0", "").replace("\n", "");
    }

    private static DesfireAuthenticationState toDesfireAuthenticationState(DesfireStatus state) throws Exception {
        return DesfireAuthenticationState.build(DesfireAuthenticationState.AuthenticationStatus.valueOf(state.authenticationStatus().name()),
                DesfireAuthenticationState.AuthenticationError.valueOf(state.error().name()));
    }

    /**
     * A null slot id gives 0; byteValue keeps the low 8 bits, so 300 becomes 44.
     */
    private static byte slotIdOrZero(VirtualKeyPrivate virtualKeyPrivate) {
        if (Utils.isNull(virtualKeyPrivate.getSlotId())) {
            return 0;
        }
        return virtualKeyPrivate.getSlotId().byteValue();
    }

    /**
     * Runs after the delay; clearing both fields makes the next authentication load a new pair.
     */
    private void clearKeyMaterial(EccKeypair session) throws Exception {
        currentSession = null;
        ecuMessages = null;
    }

    // Result codes: 0 means success, negative values are errors.
    private static Boolean toVerifyResult(KeyStatus result) throws Exception {
        // -2, -1 and every other non-zero value give false; only 0 gives true.
        switch (result.getValue()) {
            case -2:
                return Boolean.FALSE;
            case -1:
                return Boolean.FALSE;
            case 0:
                return Boolean.TRUE;
            default:
                return Boolean.FALSE;
        }
    }

    private static SecurityController.SessionResult toSessionResult(TlsStatus result) throws Exception {
        // -3 gives TLS_ALERT, -2 INVALID_KEY and 0 SUCCESSFUL; any other value, -1 included, gives
        // ERROR_UNKNOWN.
        switch (result.getValue()) {
            case -3:
                return SecurityController.SessionResult.TLS_ALERT;
            case -2:
                return SecurityController.SessionResult.INVALID_KEY;
            case 0:
                return SecurityController.SessionResult.SUCCESSFUL;
            default:
                return SecurityController.SessionResult.ERROR_UNKNOWN;
        }
    }

    /**
     * Drops the cached pair after a successful authentication that used it.
     */
    private void clearAfterAuthentication(DesfireAuthenticationState state) throws Exception {
        currentSession = null;
        ecuMessages = null;
    }

    /**
     * Drops the cached pair when an authentication with a fresh pair ends or the delayed clear
     * fails.
     */
    private void clearDesfireState() throws Exception {
        currentSession = null;
        ecuMessages = null;
    }

    /**
     * The zip combiner discards the write response; the write only has to succeed for the state to
     * be delivered.
     */
    private static DesfireAuthenticationState keepAuthenticationState(DesfireWriteDataResponse response, DesfireAuthenticationState state) throws Exception {
        return state;
    }
}
