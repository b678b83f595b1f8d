/*
 * Wraps a native security core as RxJava sources for TLS sessions, signing and verification, and
 * the desfire operations. Each one-shot operation is a Single built from a subscribe object in
 * this package. That object calls back through the static call* entry points into a private emit
 * or send method, which makes the native call and emits its result unless the subscriber has
 * already disposed. Continuous native callbacks become Flowables that are built lazily, cached in
 * a field and shared, so each flow registers one native listener. The private clear methods null
 * those fields so that the next request builds a new flow. All work is pinned to three
 * single-thread schedulers, so calls that use the same scheduler run one at a time, in the order
 * they are queued.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class RxSecurityCore {
    /**
     * The single native core instance that every method below calls; which thread makes a given
     * call depends only on the scheduler that the public method picks.
     */
    private final JniSecurityCore jniCore = new JniSecurityCore();

    /**
     * Each scheduler wraps its own single-thread executor, so tasks queued on it run strictly one
     * after another. Signing, verification and key generation use this one, TLS work uses
     * tlsScheduler and desfire work uses desfireScheduler, so work on one of them never waits for
     * a task queued on another.
     */
    private final Scheduler jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni")));
    private final Scheduler tlsScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-tls")));
    private final Scheduler desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-desfire")));

    /**
     * The message flow observed through ECU listener
     */
    private Flowable<TlsStatusMessage> messageFlow;
    /**
     * The command flow retrieved from ECU
     */
    private Flowable<byte[]> commandFlow;
    /**
     * The response flow for a command
     */
    private Flowable<byte[]> responseFlow;
    /**
     * The encoded command flow
     */
    private Flowable<byte[]> encodedCommandFlow;
    /**
     * The watched ECU ids flow
     */
    private Flowable<DesfireStatus> idFlow;
 
    /**
     * Runs the native desfire input on the subscribing thread and maps its int result to a
     * ResultCode. The native call runs even if the subscriber disposed in the meantime; only the
     * emission is skipped.
     */
    private void emitDeviceSecret(@NonNull final byte[] serial, final @NonNull SingleEmitter<ResultCode> emitter) throws Exception {
        final int result = jniCore.desfireInput(serial);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(ResultCode.of(result));
        }
    }

    /**
     * Static because it needs no native call: it combines two raw codes, one mapped to an
     * authentication status and one to a desfire error, into a single DesfireStatus.
     */
    private static void emitSharedDevice(final @NonNull SingleEmitter<DesfireStatus> emitter, final int device, final int secret) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(DesfireStatus.of(DesfireStatus.AuthenticationStatus.fromCode(device), DesfireStatus.DesfireError.fromCode(secret)));
        }
    }

    /**
     * Same pattern as emitDeviceSecret for the TLS input: the int returned by the native call
     * becomes a SecurityStatus.
     */
    private void emitSerialNumber(@NonNull final byte[] deviceId, final @NonNull SingleEmitter<SecurityStatus> emitter) throws Exception {
        final int result = jniCore.input(deviceId);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(SecurityStatus.of(result));
        }
    }

    /**
     * Closes the native session before emitting true, so an exception from closeSession propagates
     * through the call* wrapper and true is never emitted.
     */
    private void emitReadyKey(@NonNull final SingleEmitter<Boolean> emitter) throws Exception {
        jniCore.closeSession();
        if (!emitter.isDisposed()) {
            emitter.onSuccess(true);
        }
    }

    /**
     * Emits the bytes returned by the native signing call as they are, without copying or checking
     * them.
     */
    private void emitEncodedCommand(@NonNull final byte[] token, @NonNull final byte[] command, final @NonNull SingleEmitter<byte[]> emitter) throws Exception {
        final byte[] result = jniCore.sign(token, command);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(result);
        }
    }

    /**
     * Emits nothing itself. The native call receives a SingleEmitterCallback wrapping the emitter,
     * so the Single completes only when the native side invokes that callback.
     */
    private void emitProcessedCommand(@NonNull final byte[] mlbSK,
                                      @NonNull final byte[] masterSK,
                                      @NonNull final byte[] masterFAID,
                                      final @NonNull SingleEmitter<DesfireStatus> emitter) throws Exception{
        jniCore.desfireAuthenticate(mlbSK, masterSK, masterFAID, new SingleEmitterCallback(emitter, 1));
    }

    /**
     * Mirrors emitSerialNumber, but maps the native int result to a BufferStatus.
     */
    private void emitEncodedMessage(@NonNull final byte[] deviceId, final @NonNull SingleEmitter<BufferStatus> emitter) throws Exception {
        final int result = jniCore.writeData(deviceId);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(BufferStatus.of(result));
        }
    }

    /**
     * Static twin of emitSharedDevice for the TLS side: turns a raw result code into a TlsStatus.
     */
    private static void emitSerialNumberResult(final @NonNull SingleEmitter<TlsStatus> emitter, final int result) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(TlsStatus.of(result));
        }
    }

    /**
     * Resets the native desfire state first, so subscribers receive true only after the reset call
     * has returned.
     */
    private void emitCommandSent(final @NonNull SingleEmitter<Boolean> emitter) throws Exception {
        jniCore.desfireReset();
        if (!emitter.isDisposed()) {
            emitter.onSuccess(true);
        }
    }

    /**
     * Checks for cancellation before onNext, so an item pushed after the subscriber has cancelled
     * is dropped instead of being delivered.
     */
    private static void pushId(@NonNull final FlowableEmitter<DesfireStatus> emitter, final DesfireStatus id) {
        if (!emitter.isCancelled()) {
            emitter.onNext(id);
        }
    }

    private static void pushMessage(@NonNull final FlowableEmitter<TlsStatusMessage> emitter, final TlsStatusMessage message) {
        if (!emitter.isCancelled()) {
            emitter.onNext(message);
        }
    }

    private void startKeyListener(@NonNull final FlowableEmitter<TlsStatusMessage> emitter) throws Exception {
        // The same callback class serves as every listener type; the cast names the one it is
        // registered as.
        jniCore.setSessionStatusCallback((JniSecurityCore.SessionStatusCallback) new FlowableEmitterCallback(emitter, 0));
    }

    /**
     * Registration is skipped when the emitter is already cancelled, so a flow cancelled during
     * subscription never installs a native listener.
     */
    private void listenForCommands(@NonNull final FlowableEmitter<byte[]> emitter) throws Exception {
        if (!emitter.isCancelled()) {
            jniCore.setDesfireOutputCallback((JniSecurityCore.OutputCallback) new FlowableEmitterCallback(emitter, 3));
        }
    }

    private void listenForIds(@NonNull final FlowableEmitter<DesfireStatus> emitter) throws Exception {
        // See startKeyListener for the cast.
        jniCore.setAuthStatusCallback((JniSecurityCore.AuthStatusCallback) new FlowableEmitterCallback(emitter, 1));
    }


    /**
     * Unlike startKeyListener, this listener is not registered for an emitter that is already
     * cancelled.
     */
    private void startCommandListener(@NonNull final FlowableEmitter<byte[]> emitter) throws Exception {
        if (!emitter.isCancelled()) {
            // The outgoing (ciphered) TLS records.
            jniCore.setOutputCallback((JniSecurityCore.OutputCallback) new FlowableEmitterCallback(emitter, 4));
        }
    }


    private void startResponseListener(@NonNull final FlowableEmitter<byte[]> emitter) throws Exception {
        if (!emitter.isCancelled()) {
            // The clear data the TLS session received.
            jniCore.setDataCallback((JniSecurityCore.DataCallback) new FlowableEmitterCallback(emitter, 2));
        }
    }

    /**
     * Verifies the signature over data with publicKey natively and maps the int result to a
     * KeyStatus.
     */
    private void sendEncodedCommand(@NonNull final byte[] publicKey,
                                    final @NonNull byte[] data,
                                    final @NonNull byte[] signature,
                                    final @NonNull SingleEmitter<KeyStatus> emitter) throws Exception {
        final int result = jniCore.verifySignature(publicKey, data, signature);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(KeyStatus.of(result));
        }
    }

    /**
     * Like emitProcessedCommand, the result arrives only through the SingleEmitterCallback handed
     * to the native openSession call.
     */
    private void sendEncodedCommandWithKey(@NonNull final byte[] command,
                                           final @NonNull byte[] ecuId,
                                           final @NonNull SingleEmitter<TlsStatus> emitter) throws Exception {
        jniCore.openSession(command, ecuId, new SingleEmitterCallback(emitter, 0));
    }

    private void clearMessage() throws Exception {
        // Nulling the field makes the next observeState() call build and share a fresh flow instead of
        // returning the cancelled one.
        messageFlow = null;
    }

    /**
     * Drops the cached writeDataRequests() flow so that the next call builds a new one.
     */
    private void clearCommand() throws Exception {
        commandFlow = null;
    }

    private void clearResponse() throws Exception {
        // The next observeCommands() call will build a new flow.
        responseFlow = null;
    }

    /**
     * Same role for the observeOutgoingData() flow.
     */
    private void clearEncodedCommand() throws Exception {
        encodedCommandFlow = null;
    }

    /**
     * Same role for the getId() flow.
     */
    private void clearId() throws Exception {
        idFlow = null;
    }

    @NonNull
    public final Single<TlsStatus> handshake(@NonNull final byte[] tokenData, @NonNull final byte[] signatureData) {
        // Nothing runs until subscription, and each subscriber starts its own native session
        // attempt, queued on the TLS thread behind any earlier TLS work.
        return Single.create(new CommandTwoBytesOnSubscribe(this, tokenData, signatureData, 0)).subscribeOn(tlsScheduler);
    }

    @NonNull
    public final Single<KeyStatus> verify(@NonNull final byte[] publicKey, @NonNull final byte[] data, @NonNull final byte[] signature) {
        return Single.create(new CommandThreeBytesOnSubscribe(this, publicKey, data, signature, 1)).subscribeOn(jniScheduler);
    }

    @NonNull
    public final Single<byte[]> sign(@NonNull final byte[] privateKey, @NonNull final byte[] data) {
        // Runs on jniScheduler, so it is serialized with verify and getKeypair but can run
        // alongside TLS and desfire work.
        return Single.create(new CommandTwoBytesOnSubscribe(this, privateKey, data, 1)).subscribeOn(jniScheduler);
    }

    @NonNull
    public final Single<SecurityStatus> readData(@NonNull final byte[] deviceId) {
        // Queued on the TLS thread, so it cannot run while another TLS task, such as a handshake's
        // native call, is still executing.
        return Single.create(new CommandBytesOnSubscribe(this, deviceId, 0)).subscribeOn(tlsScheduler);
    }

    @NonNull
    public final Single<BufferStatus> fetchSerialNumber(@NonNull final byte[] serial) {
        return Single.create(new CommandBytesOnSubscribe(this, serial, 2)).subscribeOn(tlsScheduler);
    }

    @NonNull
    public final Single<ResultCode> handleReceivedData(@NonNull final byte[] serial) {
        // Runs on the desfire thread, unlike the two single-array operations above, which use the
        // TLS thread.
        return Single.create(new CommandBytesOnSubscribe(this, serial, 1)).subscribeOn(desfireScheduler);
    }

    @NonNull
    public final Single<Boolean> closeSession() {
        return Single.create(new CommandOnSubscribe(this, 2)).subscribeOn(tlsScheduler);
    }

    @NonNull
    public final Single<Boolean> getSerialNumber() {
        return Single.create(new CommandOnSubscribe(this, 4)).subscribeOn(desfireScheduler);
    }

    @NonNull
    public final Single<TlsStatusMessage> getState() {
        // Single.just evaluates its argument immediately. The native call therefore runs on the
        // calling thread when getState() is invoked, not at subscription, and every subscriber
        // receives that single value.
        return Single.just(jniCore.getSessionMessage());
    }

    @NonNull
    public final Single<EccKeypair> getKeypair() {
        // fromCallable defers the native key generation until subscription, unlike getState(), so
        // each subscriber receives a newly generated key pair.
        return Single.fromCallable(new Callable<EccKeypair>() {
            @Override
            public EccKeypair call() throws Exception {
                return jniCore.generateEccKey();
            }
        }).subscribeOn(jniScheduler);
    }

    @NonNull
    public final Single<DesfireStatus> authenticate(@NonNull final byte[] mlbSK, @NonNull final byte[] masterSK, @NonNull final byte[] id) {
        // Queued on the desfire thread; it completes only when the native authenticate call
        // invokes its callback.
        return Single.create(new CommandThreeBytesOnSubscribe(this, mlbSK, masterSK, id, 0)).subscribeOn(desfireScheduler);
    }

    @NonNull
    public final Flowable<TlsStatusMessage> observeState() {
        // Built once and cached until it is cancelled. With share(), the first subscriber triggers
        // registration of the native listener and later subscribers join that stream, missing
        // earlier items. When the last subscriber cancels, the upstream is cancelled and the
        // doOnCancel action runs, since doOnCancel sits before share(). LATEST keeps only the
        // newest message while the subscriber lags. distinctUntilChanged uses
        // TlsStatusMessage.equals, so two consecutive messages that are both CLOSED, FATAL and
        // HANDSHAKE_FAILURE produce a single emission.
        if (messageFlow == null) {
            messageFlow = Flowable.create(new CommandOnSubscribe(this, 0), BackpressureStrategy.LATEST)
                    .distinctUntilChanged().subscribeOn(tlsScheduler)
                    .doOnCancel(new CommandAction(this, 0))
                    .share();
        }
        return messageFlow;
    }

    @NonNull
    public final Flowable<byte[]> observeOutgoingData() {
        if (encodedCommandFlow == null) {
            // Cached and shared as in observeState(). DROP discards items that arrive while the
            // subscriber has no outstanding demand. There is no duplicate filtering here, since
            // byte arrays would only compare by reference.
            encodedCommandFlow = Flowable.create(new CommandOnSubscribe(this, 6), BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler).doOnCancel(new CommandAction(this, 4))
                    .share();
        }
        return encodedCommandFlow;
    }

    @NonNull
    public final Flowable<byte[]> observeCommands() {
        if (responseFlow == null) {
            // Same pattern as observeOutgoingData(): cached, shared, and dropping items when there is
            // no demand.
            responseFlow = Flowable.create(new CommandOnSubscribe(this, 1), BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler).doOnCancel(new CommandAction(this, 1))
                    .share();
        }
        return responseFlow;
    }

    @NonNull
    public final Flowable<byte[]> writeDataRequests() {
        if (commandFlow == null) {
            // Same pattern as observeCommands(), but registered on the desfire thread.
            commandFlow = Flowable.create(new CommandOnSubscribe(this, 3), BackpressureStrategy.DROP)
                    .subscribeOn(desfireScheduler).doOnCancel(new CommandAction(this, 2))
                    .share();
        }
        return commandFlow;
    }

    @NonNull
    public final Flowable<DesfireStatus> getId() {
        if (idFlow == null) {
            // Same pattern as observeState(): only the newest id is kept and consecutive equal ids are
            // suppressed.
            idFlow = Flowable.create(new CommandOnSubscribe(this, 5), BackpressureStrategy.LATEST)
                    .distinctUntilChanged().subscribeOn(desfireScheduler)
                    .doOnCancel(new CommandAction(this, 3))
                    .share();
        }
        return idFlow;
    }

    // Entry points used by the subscribe, action and callback classes of this package.

    public static void callClearResponse(RxSecurityCore ecp) {
        // The private methods declare Exception. sneakyThrow lets this public static wrapper
        // rethrow the exception unchanged without a throws clause, so callers elsewhere in the
        // package need no try block.
        try {
            ecp.clearResponse();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callClearId(RxSecurityCore ecp) {
        try {
            ecp.clearId();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The raw emitter is passed to the typed private method through an unchecked conversion, so
     * the emitter's value type is not checked at this point.
     */
    public static void callEmitCommandSent(RxSecurityCore ecp, SingleEmitter emitter) {
        try {
            ecp.emitCommandSent(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callStartCommandListener(RxSecurityCore ecp, FlowableEmitter emitter) {
        try {
            ecp.startCommandListener(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitProcessedCommand(RxSecurityCore ecp, byte[] mlbSK, byte[] masterSK, byte[] masterFAID, SingleEmitter emitter) {
        try {
            ecp.emitProcessedCommand(mlbSK, masterSK, masterFAID, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitEncodedCommand(RxSecurityCore ecp, byte[] token, byte[] command, SingleEmitter emitter) {
        try {
            ecp.emitEncodedCommand(token, command, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitSerialNumber(RxSecurityCore ecp, byte[] deviceId, SingleEmitter emitter) {
        try {
            ecp.emitSerialNumber(deviceId, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitDeviceSecret(RxSecurityCore ecp, byte[] serial, SingleEmitter emitter) {
        try {
            ecp.emitDeviceSecret(serial, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callClearEncodedCommand(RxSecurityCore ecp) {
        try {
            ecp.clearEncodedCommand();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * No try block is needed: the static helpers this wrapper and the other two-argument ones call
     * declare no checked exceptions.
     */
    public static void callEmitSharedDevice(SingleEmitter emitter, int device, int secret) {
        emitSharedDevice(emitter, device, secret);
    }

    public static void callListenForIds(RxSecurityCore ecp, FlowableEmitter emitter) {
        try {
            ecp.listenForIds(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callPushId(FlowableEmitter emitter, DesfireStatus id) {
        pushId(emitter, id);
    }

    public static void callStartResponseListener(RxSecurityCore ecp, FlowableEmitter emitter) {
        try {
            ecp.startResponseListener(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitEncodedMessage(RxSecurityCore ecp, byte[] deviceId, SingleEmitter emitter) {
        try {
            ecp.emitEncodedMessage(deviceId, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callClearMessage(RxSecurityCore ecp) {
        try {
            ecp.clearMessage();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitSerialNumberResult(SingleEmitter emitter, int result) {
        emitSerialNumberResult(emitter, result);
    }

    public static void callPushMessage(FlowableEmitter emitter, TlsStatusMessage message) {
        pushMessage(emitter, message);
    }

    public static void callSendEncodedCommandWithKey(RxSecurityCore ecp, byte[] command, byte[] ecuId, SingleEmitter emitter) {
        try {
            ecp.sendEncodedCommandWithKey(command, ecuId, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callClearCommand(RxSecurityCore ecp) {
        try {
            ecp.clearCommand();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callEmitReadyKey(RxSecurityCore ecp, SingleEmitter emitter) {
        try {
            ecp.emitReadyKey(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callStartKeyListener(RxSecurityCore ecp, FlowableEmitter emitter) {
        try {
            ecp.startKeyListener(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callListenForCommands(RxSecurityCore ecp, FlowableEmitter emitter) {
        try {
            ecp.listenForCommands(emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void callSendEncodedCommand(RxSecurityCore ecp, byte[] publicKey, byte[] data, byte[] signature, SingleEmitter emitter) {
        try {
            ecp.sendEncodedCommand(publicKey, data, signature, emitter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the throwable leaves unchanged. At each call
        // site T is inferred as RuntimeException, so no throws clause is required. The method
        // never returns normally, which means the callers' throw statements exist only to satisfy
        // the compiler.
        throw (T) thrown;
    }
}
