/*
 * Runs a TLS session over a PrefixedTlsChannel by linking its traffic to RxSecurityCore.
 * subscribeSession, called by both start and handshake, replaces any earlier subscriptions with
 * three streams on one single-thread scheduler: channel data into readData, outgoing core data
 * into the channel's writeData, and core state changes into the log. handshake closes the previous
 * session and requests a new handshake under a timeout. EncodedCommandMapper case 1 turns a non-ok
 * status into a TlsHandshakeException, RetryFunction retries it, and a final failed status is
 * returned as a value.
 */
package com.solraria.kaas.core.security.c.d;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.channel.PrefixedTlsChannel;
import com.solraria.kaas.core.security.core.BufferStatus;
import com.solraria.kaas.core.security.core.RxSecurityCore;
import com.solraria.kaas.core.security.core.SecurityStatus;
import com.solraria.kaas.core.security.core.TlsStatus;
import com.solraria.kaas.core.security.core.TlsStatusMessage;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * Implementation of {@link SecureSession}
 */
public final class SecureSessionController implements SecureSession {
	private final RxSecurityCore ecuCommand;
	private final Scheduler scheduler;
	/**
	 * Holds the three session subscriptions; it is cleared for each new session and on close.
	 */
	private CompositeDisposable disposables;
	private int handshakeTimeout = 5;
	private TimeUnit handshakeTimeUnit = TimeUnit.SECONDS;

	/**
	 * With the defaults, a failed handshake is not retried.
	 */
	private int maxRetries = 0, retryDelay = 0;
	private TimeUnit retryDelayUnit = TimeUnit.MILLISECONDS;

	@Inject
	public SecureSessionController(RxSecurityCore ecuCommand) {
		this.ecuCommand = ecuCommand;
		this.scheduler = Schedulers.single();
		this.disposables = new CompositeDisposable();
	}

	/**
	 * Perform the handshake
	 *
	 * @return a Single<{@link TlsStatus}>
	 */
	@Override
	public Single<TlsStatus> handshake(byte[] ecuId, byte[] address, PrefixedTlsChannel listener) {

		// This subscribes eagerly, when handshake is called, so handshake traffic from the core
		// can reach the channel. retryWhen subscribes again to the whole chain, so each attempt
		// runs closeSession first, and the timeout covers each attempt separately. Retry and
		// timeout settings are read at this call, so set them beforehand.
		subscribeSession(listener);
		// close the previous session first
		return ecuCommand.closeSession()
			.flatMap(ready -> requestHandshake(ecuId, address, ready))		// then start the handshake
			.timeout(handshakeTimeout, handshakeTimeUnit, Schedulers.computation())		// time out handshake if too slow

			.map(new EncodedCommandMapper(this, 1))	// fail with a TlsHandshakeException if not successful

			.retryWhen(new RetryFunction(this, retryDelay, retryDelayUnit, maxRetries))	// retry after a failed or timed out handshake
			.onErrorResumeNext(error -> resumeSingleOnError((Throwable) error));			// emit the failed result instead of the exception

	}

	/**
	 * Turns a TlsHandshakeException left after the retries into its status, so the caller gets a
	 * non-ok TlsStatus. Other errors, such as a final TimeoutException, stay errors.
	 */
	private static SingleSource resumeSingleOnError(Throwable exception) throws Exception {
		if(exception instanceof TlsHandshakeException) {
			TlsStatus handshakeResult = ((TlsHandshakeException) exception).result;
			return Single.just(handshakeResult);
		}
		return Single.error(exception);
	}

	private SingleSource requestHandshake(byte[] ecuId, byte[] address, Boolean retry) throws Exception {
		return ecuCommand.handshake(ecuId, address);
	}

	/**
	 * Reached through EncodedCommandMapper case 1. Throwing here, rather than returning, is what
	 * lets retryWhen treat a non-ok status as a failure.
	 */
	TlsStatus checkHandshakeResult(TlsStatus handshakeResult) throws Exception {
		if(!handshakeResult.isOk()) {
			throw new TlsHandshakeException(handshakeResult);
		}
		return handshakeResult;
	}

	@Override
	public void setRetryPolicy(int maxRetryNumber, int delay, TimeUnit unit) {
		// Zero is accepted and means a failure ends the handshake at once; delay and unit are not
		// checked.
		if(maxRetryNumber < 0) {
			throw new IllegalArgumentException("TLS handshake retry number invalid, min 0.");
		}
		this.maxRetries = maxRetryNumber;
		this.retryDelay = delay;
		this.retryDelayUnit = unit;
	}

	@Override
	public void setHandshakeTimeout(int timeOut, TimeUnit unit) {
		if(timeOut <= 0) {
			throw new IllegalArgumentException("TLS handshake timeout value invalid");
		}
		this.handshakeTimeout = timeOut;
		this.handshakeTimeUnit = unit;
	}


	private void subscribeSession(PrefixedTlsChannel listener) {
		// clear disposes the old subscriptions but keeps the composite usable, so calling start or
		// handshake again does not forward data twice.
		disposables.clear();

		// pass data received from the listener on to TLS
		Disposable mayChangeState =
			listener.receiveData()
			.subscribeOn(scheduler)
			.observeOn(scheduler)

			.map(CipheredDataContainer::getData)

			.flatMap(new EncodedCommandMapper(this, 0))

			.subscribe(result -> logDataReceived((SecurityStatus) result),
				error -> logDataReceiveFailure((Throwable) error));

		// write outgoing TLS data through the listener
		Disposable sendEncodedCommand =
			ecuCommand.observeOutgoingData()
			.observeOn(scheduler)
			.flatMap(data -> receiveData(listener, data))
			.subscribe(response -> logDataSent((TlsWriteDataResponse) response),
				error -> logDataSendFailure((Throwable) error));

		// log TLS state changes
		Disposable broadcastMessage =
			ecuCommand.observeState()
			.observeOn(scheduler)
			.subscribe(state -> logStateChanged(state),
				error -> logHandshakeFailure(error));

		// From here the streams stay active until the next subscribeSession or close.
		disposables.addAll(mayChangeState, sendEncodedCommand, broadcastMessage);
	}

	@Override
	public void start(PrefixedTlsChannel listener) {
		subscribeSession(listener);
	}

	// close the TLS session and stop listening
	@Override
	public void close() {
		// The close result is only logged; nothing waits for it.
		ecuCommand.closeSession()
			.subscribe(
				closed -> logSessionClosed(closed),
				error -> logCloseFailure(error));
		// Forwarding stops at once, even before the core confirms the close.
		disposables.clear();
	}

	@Override
	public Flowable<byte[]> observeCommands() {
		return ecuCommand.observeCommands();
	}

	Publisher sendData(byte[] data) throws Exception {
		// The Single is turned into a Flowable to fit the flatMap of the incoming-data stream.
		return ecuCommand.readData(data).toFlowable();
	}

	/**
	 * Writes ciphered bytes produced by the core out through the channel, turned into a Flowable
	 * for flatMap.
	 */
	private static Publisher receiveData(PrefixedTlsChannel listener, byte[] cipherData)
		throws Exception {
		return listener.writeData(cipherData).toFlowable();
	}

	@Override
	public Single<BufferStatus> fetchSerialNumber(byte[] serialRequest) {
		return ecuCommand.fetchSerialNumber(serialRequest);
	}

	@Override
	public Single<TlsStatusMessage> getMessage() {
		return ecuCommand.getState();
	}

	/**
	 * Unchecked, so it can pass through map. result is null when built with no argument, as
	 * RetryFunction does after a timeout.
	 */
	public static final class TlsHandshakeException extends RuntimeException {
		public TlsStatus result;
		public TlsHandshakeException() {
		}
		public TlsHandshakeException(TlsStatus result) {
			this.result = result;
		}
	}

	private static void logDataSendFailure(Throwable throwable) throws Exception {
		Plop.e(throwable, "TLS data failed to be sent!");
	}

	private static void logDataReceiveFailure(Throwable throwable) throws Exception {
		Plop.e(throwable, "TLS data failed to be received!");
	}

	private static void logCloseFailure(Throwable throwable) throws Exception {
		Plop.e(throwable, "TLS session cannot be closed!");
	}

	private static void logHandshakeFailure(Throwable throwable) throws Exception {
		Plop.e(throwable, "TLS state failed!");
	}

	private static void logStateChanged(TlsStatusMessage state) throws Exception {
		Plop.d("TLS state changed to %s", state.toString());
	}

	private static void logDataSent(TlsWriteDataResponse data) throws Exception {
		Plop.i("TLS data sent with result %s", data.getState());
	}

	private static void logDataReceived(SecurityStatus data) throws Exception {
		Plop.i("TLS data received with result %s", data.toString());
	}

	private static void logSessionClosed(Boolean result) throws Exception {
		Plop.i("TLS session closed");
	}
}
