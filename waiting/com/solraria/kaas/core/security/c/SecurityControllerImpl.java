package com.solraria.kaas.core.security.c;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.ResponseFunctions;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.security.channel.TlsChannel;
import com.solraria.kaas.core.security.core.DesfireState;
import com.solraria.kaas.core.security.core.TlsStatusMessage;
import com.solraria.kaas.core.security.internal.di.SecurityComponentHolder;
import com.solraria.kaas.core.security.core.SessionOpenResult;
import com.solraria.kaas.core.security.core.VerifyResult;
import com.solraria.kaas.core.security.core.WriteResult;
import com.solraria.kaas.core.security.provider.desfire.DesfireAuthenticator;
import com.solraria.kaas.core.security.provider.setup.ProviderInitializer;
import com.solraria.kaas.core.security.provider.tls.TlsSessionManager;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class SecurityControllerImpl extends SecurityProvider {
    @Inject
    public KeyStoreController keyStoreController;
    @Inject
    public com.solraria.kaas.core.security.core.RxSecurityCore ecuCommandPrivate;
    @Inject
    public DesfireAuthenticator sharedDeviceStore;
    @Inject
    public TlsSessionManager secretStore;
    @Inject
    public ProviderInitializer certificateStore;

    private Disposable keyMaterialSubscription;

    private PublishProcessor<UnencryptedData> idProcessor = PublishProcessor.create();
    private PublishProcessor<UnencryptedData> messageProcessor = PublishProcessor.create();

    private KeyMaterial currentSession;

    private Flowable<KeyMaterial> ecuMessages;

    private boolean sessionFlag = true;
    private Integer timeout = 0;
    private Scheduler scheduler = Schedulers.a;
    private TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Injection must come first, because the injected fields are null until then. The first
     * timeout and the retry settings go to the TLS session manager. The last timeout pair sets how
     * long key material is kept during DESFire authentication.
     */
    public SecurityControllerImpl(Context context, final int encodedCommand, final TimeUnit EcuCommandPrivateUnit, final int EcuCommandPrivateRetryMaxRetries, final int EcuCommandPrivateRetryDelay, final TimeUnit EcuCommandPrivateRetryDelayUnit, final int ecuCommandTimeoutTimeValue, final TimeUnit ecuCommandTimeoutTimeUnit) {
        super();
        SecurityComponentHolder.getInstance().inject(this);
        certificateStore.initialize();
        secretStore.setTimeout(encodedCommand, EcuCommandPrivateUnit);
        secretStore.setRetry(EcuCommandPrivateRetryMaxRetries, EcuCommandPrivateRetryDelay, EcuCommandPrivateRetryDelayUnit);
        timeout = ecuCommandTimeoutTimeValue;
        timeUnit = ecuCommandTimeoutTimeUnit;
    }

    @Override
    public Single<SecurityController.InitResult> initProvider(boolean init) {
        return keyStoreController.initialize(init)
                .j(this::loadDefaultKeyMaterial)
                .m(SecurityControllerImpl::toInitResult);
    }

    @Override
    public Single<DesfireAuthenticationState> startDesfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest) {

        // The cast to int keeps only the low 32 bits of the serial number. The four resulting
        // bytes are passed to the write request in array order.
        byte[] serialArray = Utils.intToByteArray((int) virtualKeyPrivate.getSerialNumber(), 4);
        Single<DesfireWriteDataResponse> operationAfterAuthentication = desfireCommunication.writeData(DesfireWriteDataRequest.build(serialArray[0], serialArray[1], serialArray[2], serialArray[3]));

        // currentSession is read once into a local so the null check and the reuse see the same
        // value.
        KeyMaterial session = currentSession;
        // A cached session is used for one authentication only; clearAfterAuthentication then
        // nulls currentSession and ecuMessages.
        if (session != null) {
            return Single.just(session)
                    .flatMap(cachedSession -> desfireAuthenticationSuccess(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, cachedSession));
        } else {
            // ecuMessages is built only once and shared, so calls made while key material is still
            // being fetched wait on the same stream instead of starting a second fetch. LATEST
            // keeps only the newest key material if the consumer falls behind. clearKeyMaterial,
            // clearAfterAuthentication and clearDesfireState reset it to null, so the next call
            // builds a new stream.
            if (ecuMessages == null) {
                ecuMessages = Flowable
                        .create((FlowableEmitter<KeyMaterial> emitter) -> forwardCommandEvents(virtualKeyPrivate, emitter), BackpressureStrategy.LATEST)
                        .t()
                        .x(scheduler);

                // The key material is kept for the configured delay and then dropped.
                ecuMessages
                        .p(this::storeSession)
                        .g(timeout, timeUnit)
                        .j(this::clearKeyMaterial, Functions.EMPTY_CONSUMER, Functions.EMPTY_ACTION, Functions.EMPTY_ACTION)
                        .u(SecurityControllerImpl::logKeyMaterialDeleted, SecurityControllerImpl::logKeyMaterialDeletionError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
            }

            return ecuMessages
                    .m()
                    .flatMap(newSession -> desfireAuthenticationTerminate(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, newSession));
        }
    }

    /**
     * doOnTerminate runs on success and on error, so a failed authentication also clears
     * currentSession and ecuMessages and the next attempt loads key material again.
     */
    private SingleSource desfireAuthenticationTerminate(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest, Single operationAfterAuthentication, KeyMaterial session) throws Exception {
        return desfireAuthentication(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, session)
                .doOnTerminate(this::clearDesfireState);
    }

    private SingleSource desfireAuthenticationSuccess(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest, Single operationAfterAuthentication, KeyMaterial session) throws Exception {
        return desfireAuthentication(desfireCommunication, virtualKeyPrivate, applicationIdForRequest, operationAfterAuthentication, session)
                .h(this::clearAfterAuthentication);
    }

    private KeyMaterial storeSession(KeyMaterial session) throws Exception {
        currentSession = session;
        return session;
    }

    /**
     * The guard on keyMaterialSubscription keeps received TLS data from being forwarded twice when
     * a session is opened again. closeSession disposes and nulls it, so the next successful open
     * subscribes again. An error reaches idProcessor via onError, and a PublishProcessor emits
     * nothing more after that.
     */
    private void subscribeSessionOutcome(SessionOpenResult intent) throws Exception {
        if (intent.isSuccessful() && keyMaterialSubscription == null) {
            keyMaterialSubscription = secretStore.dataReceived()
                    .p(ResponseFunctions.TO_UNENCRYPTED_DATA)
                    .u(idProcessor::onNext, idProcessor::onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        }
    }

    /**
     * The shared device public key string is Base64-decoded before authentication. The serial
     * write and the authentication are combined by keepAuthenticationState.
     */
    private Single<DesfireAuthenticationState> desfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKeyPrivate, byte[] applicationIdForRequest, Single<DesfireWriteDataResponse> operationAfterAuthentication, KeyMaterial session) {
        return Single
                .y(operationAfterAuthentication,
                        sharedDeviceStore.authenticate(Base64.decode(virtualKeyPrivate.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT), session.getKey(), applicationIdForRequest, desfireCommunication),
                        SecurityControllerImpl::keepAuthenticationState
        );
    }

    @Override
    public Single<TlsState> getTlsState() {
        return ecuCommandPrivate.getTlsState()
                .m(SecurityControllerImpl::toTlsState);
    }

    @Override
    public void setKeyStoreDurationDelayForTest(int seconds) {
        keyStoreController.setKeyStoreDurationDelayForTest(seconds);
    }

    @Override
    public void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKeyPrivate) {
        // byteValue keeps only the low eight bits of the slot id, so 300 becomes 44.
        secretStore.updateChannel(new TlsChannel(tlsCommunication, sessionFlag, virtualKeyPrivate.getSlotId().byteValue()));
    }

    @Override
    public Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged() {
        return ecuCommandPrivate.desfireStateChanged()
                .p(SecurityControllerImpl::toDesfireAuthenticationState);
    }

    @Override
    public Single<Boolean> verifyData(byte[] signature, byte[] appId, byte[] data) {
        return ecuCommandPrivate.verify(signature, appId, data)
                .m(SecurityControllerImpl::toVerifyResult);
    }

    @Override
    public Single<Vault.VaultState> checkVaultState() {
        return keyStoreController.checkVaultState();
    }

    @Override
    public void reset() {
        keyStoreController.reset();
    }

    @Override
    public void resetDesfireAuthentication() {
        sharedDeviceStore.reset();
    }

    @Override
    public Single<byte[]> signData(boolean useFingerPrint, byte[] data) {
        // getKeyMaterial receives the negation of useFingerPrint.
        return Single.just(useFingerPrint)
                .flatMap(this::loadKeyMaterial)
                .m(ResponseFunctions.TO_SIGNING_KEY)
                .flatMap(signKey -> signWithKey(data, signKey));
    }

    @Override
    public Single<SecurityController.OperationResult> tlsWriteData(byte[] data) {
        return secretStore.getState()
                .flatMap(state -> writeIfOpen(data, state));
    }

    @Override
    public Flowable<UnencryptedData> tlsDataReceived() {
        // This is a PublishProcessor, so subscribers only get data received after they subscribe.
        return idProcessor;
    }

    @Override
    public Flowable<TlsState> tlsStateChanged() {
        return ecuCommandPrivate.tlsStateChanged()
                .p(SecurityControllerImpl::toTlsState);
    }

    @Override
    public Single<String> getPublicKey(boolean init) {
        return keyStoreController.getKeyMaterial(!init)
                .m(ResponseFunctions.TO_PUBLIC_KEY_BYTES)
                .m(SecurityControllerImpl::toPublicKeyString);
    }

    @Override
    public Single<SecurityController.SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKeyPrivate, boolean prioritize) {
        // The prioritize value is kept so that later calls to updateTlsCommunication build their
        // channel with it. Before any openSession it is true.
        this.sessionFlag = prioritize;
        SecurityControllerImpl commVar = this;
        // A missing shared device public key is passed on as null rather than decoded.
        byte[] ecuCommPU = virtualKeyPrivate.getSharedDevicePublicKey() != null ? Base64.decode(virtualKeyPrivate.getSharedDevicePublicKey(), Base64.DEFAULT) : null;
        // Key material is requested with the negation of isFlagClientDevicePublicKeyOnline, the
        // same as in forwardCommandEvents.
        return keyStoreController
                .getKeyMaterial(!virtualKeyPrivate.isFlagClientDevicePublicKeyOnline())
                .j((ecuCommand) -> commVar.emitOpenSession(ecuCommPU, tlsCommunication, prioritize, virtualKeyPrivate, ecuCommand))
                .h(this::subscribeSessionOutcome)
                .m(SecurityControllerImpl::toSessionResult);
    }

    @Override
    public void closeSession() {
        // The TLS data forwarding is disposed before the session manager is closed. Calling this
        // again with no subscription only closes the manager.
        Disposable subscription = keyMaterialSubscription;
        if (subscription != null) {
            subscription.dispose();
            keyMaterialSubscription = null;
        }
        secretStore.close();
    }

    private SingleSource emitOpenSession(byte[] ecuCommPU, TlsCommunication tlsCommunication, boolean prioritize, VirtualKeyPrivate virtualKeyPrivate, KeyMaterial ecuCommand) throws Exception {
        return secretStore.open(ecuCommand.getKey(), ecuCommPU, new TlsChannel(tlsCommunication, prioritize, slotIdOrZero(virtualKeyPrivate)));
    }

    @Override
    public Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate virtualKeyPrivate) {
        // This processor is returned for every virtual key; the argument is not used.
        return messageProcessor;
    }

    /**
     * Only a successful load reaches the emitter; a retrieval error is logged and the stream emits
     * nothing. The stream never completes from here.
     */
    private void forwardCommandEvents(VirtualKeyPrivate virtualKeyPrivate, FlowableEmitter<KeyMaterial> emitter) throws Exception {
        keyStoreController.getKeyMaterial(!virtualKeyPrivate.isFlagClientDevicePublicKeyOnline())
                .h(session -> emitIfNotCancelled(emitter, session))
                .r(SecurityControllerImpl::logKeyMaterialRetrieved, SecurityControllerImpl::logKeyMaterialRetrievalError);
    }

    /**
     * Nothing is emitted once the subscriber has cancelled.
     */
    private static void emitIfNotCancelled(FlowableEmitter<KeyMaterial> emitter, KeyMaterial session) throws Exception {
        if (!emitter.isCancelled()) {
            emitter.onNext(session);
        }
    }

    private SingleSource<KeyMaterial> loadKeyMaterial(Boolean useFingerPrint) throws Exception {
        return keyStoreController.getKeyMaterial(!useFingerPrint);
    }

    // The outcome of the initialisation is not used; the key material is always requested with the flag cleared.
    private SingleSource<KeyMaterial> loadDefaultKeyMaterial(Boolean initialized) throws Exception {
        return keyStoreController.getKeyMaterial(false);
    }

    /**
     * Any non-null key material counts as success.
     */
    private static SecurityController.InitResult toInitResult(KeyMaterial session) throws Exception {
        if (session != null) {
            return SecurityController.InitResult.SUCCESSFUL;
        }
        return SecurityController.InitResult.ERROR_NOT_HARDWARE_BACKED;
    }

    private SingleSource<byte[]> signWithKey(byte[] data, byte[] signKey) throws Exception {
        return ecuCommandPrivate.sign(signKey, data);
    }

    private static SecurityController.OperationResult toOperationResult(WriteResult result) throws Exception {
        if (result.isSuccessful()) {
            return SecurityController.OperationResult.SUCCESSFUL;
        }
        return SecurityController.OperationResult.ERROR_UNKNOWN;
    }

    /**
     * Any state other than OPEN returns TLS_SESSION_CLOSED without writing.
     */
    private SingleSource<SecurityController.OperationResult> writeIfOpen(byte[] data, TlsStatusMessage state) throws Exception {
        if (state.getSessionState() == TlsStatusMessage.EcuCommandPrivate.OPEN) {
            return secretStore.write(data).m(SecurityControllerImpl::toOperationResult);
        }
        return Single.just(SecurityController.OperationResult.TLS_SESSION_CLOSED);
    }

    private static void logKeyMaterialRetrieved(KeyMaterial session) throws Exception {
        Plop.i("KeyMaterial retrieved");
    }

    private static void logKeyMaterialRetrievalError(Throwable error) throws Exception {
        Plop.e(error, "Error retrieving keyMaterial");
    }

    private static TlsState toTlsState(TlsStatusMessage message) throws Exception {
        // valueOf needs each name to match an enum constant exactly, otherwise it throws
        // IllegalArgumentException.
        return TlsState.build(TlsState.SessionState.valueOf(message.getSessionState().getName()),
                TlsState.AlertLevel.valueOf(message.getAlertLevel().getName()),
                TlsState.AlertDescription.valueOf(message.getAlertDescription().getName()));
    }

    private static void logKeyMaterialDeletionError(Throwable error) throws Exception {
        Plop.e("Error deleting keyMaterial");
    }

    private static void logKeyMaterialDeleted(KeyMaterial session) throws Exception {
        Plop.d("keyMaterial deleted");
    }

    // Strips the PEM armour and line breaks from the public key.
    private static String toPublicKeyString(byte[] publicKey) throws Exception {
        // Order matters: the armour markers include line breaks, so the line breaks must be
        // removed last. For example "-----BEGIN PUBLIC KEY-----\nAB\nCD\n-----END PUBLIC
        // KEY-----\n\0" becomes "ABCD". Without the trailing "\n\0" the end marker stays in and
        // only the line breaks are removed.
        return new String(publicKey, StandardCharsets.UTF_8).replace("-----BEGIN PUBLIC KEY-----\n", "")
                .replace("\n-----END PUBLIC KEY-----\n\0", "").replace("\n", "");
    }

    private static DesfireAuthenticationState toDesfireAuthenticationState(DesfireState state) throws Exception {
        // valueOf throws IllegalArgumentException if a status or error name has no matching
        // constant.
        return DesfireAuthenticationState.build(DesfireAuthenticationState.AuthenticationStatus.valueOf(state.getStatus().getName()),
                DesfireAuthenticationState.AuthenticationError.valueOf(state.getError().getName()));
    }

    /**
     * A null slot id becomes 0.
     */
    private static byte slotIdOrZero(VirtualKeyPrivate virtualKeyPrivate) {
        if (Utils.isNull(virtualKeyPrivate.getSlotId())) {
            return 0;
        }
        return virtualKeyPrivate.getSlotId().byteValue();
    }

    private void clearKeyMaterial(KeyMaterial session) throws Exception {
        currentSession = null;
        ecuMessages = null;
    }

    // Result codes: 0 means success, negative values are errors.
    private static Boolean toVerifyResult(VerifyResult result) throws Exception {
        // Every code other than 0, including unknown positive codes, gives false.
        switch (result.getCode()) {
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

    private static SecurityController.SessionResult toSessionResult(SessionOpenResult result) throws Exception {
        // -1 and any unlisted code map to ERROR_UNKNOWN.
        switch (result.getCode()) {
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

    private void clearAfterAuthentication(DesfireAuthenticationState state) throws Exception {
        currentSession = null;
        ecuMessages = null;
    }

    private void clearDesfireState() throws Exception {
        currentSession = null;
        ecuMessages = null;
    }

    /**
     * The write response is discarded; only the authentication state is passed on.
     */
    private static DesfireAuthenticationState keepAuthenticationState(DesfireWriteDataResponse response, DesfireAuthenticationState state) throws Exception {
        return state;
    }
}
