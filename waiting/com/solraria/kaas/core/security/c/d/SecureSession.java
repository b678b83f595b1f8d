package com.solraria.kaas.core.security.c.d;

import com.solraria.kaas.core.security.core.HandshakeResult;
import com.solraria.kaas.core.security.core.SerialNumberResponse;
import com.solraria.kaas.core.security.core.TlsState;
import com.solraria.kaas.core.security.transport.TlsTransport;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public interface SecureSession {
	/**
	 * Starts relaying data between the transport and TLS, replacing any earlier relay.
	 */
	void start(TlsTransport listener);

	void close();

	Flowable<byte[]> observeCommands();

	/**
	 * @return the current TLS state
	 */
	Single<TlsState> getMessage();

	/**
	 * Fetch the serial number
	 */
	Single<SerialNumberResponse> fetchSerialNumber(byte[] SERIAL);

	/**
	 * An unsuccessful handshake, after retries, is emitted as a result rather than an error;
	 * timeouts and other failures still error.
	 */
	Single<HandshakeResult> handshake(byte[] id, byte[] address, TlsTransport listener);

	/**
	 * set the retry policy when the tls handshake has failed
	 * @param maxRetries maximum retry number when the handshake has failed
	 * @param delay delay between retries
	 * @param unit {@link TimeUnit}
	 */
	void setRetryPolicy(int maxRetries, int delay, TimeUnit unit);

	/**
	 * set the timeout for the handshake.
	 * default timeout is 5 seconds
	 * @param timeOut timeout value
	 * @param unit {@link TimeUnit}
	 */
	void setHandshakeTimeout(int timeOut, TimeUnit unit);
}
