package com.solraria.kaas.core.security.c.d;

import com.solraria.kaas.core.security.channel.PrefixedTlsChannel;
import com.solraria.kaas.core.security.core.BufferStatus;
import com.solraria.kaas.core.security.core.TlsStatus;
import com.solraria.kaas.core.security.core.TlsStatusMessage;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public interface SecureSession {
	/**
	 * Starts relaying data between the transport and TLS, replacing any earlier relay.
	 */
	void start(PrefixedTlsChannel listener);

	void close();

	Flowable<byte[]> observeCommands();

	/**
	 * @return the current TLS state
	 */
	Single<TlsStatusMessage> getMessage();

	/**
	 * Fetch the serial number
	 */
	Single<BufferStatus> fetchSerialNumber(byte[] SERIAL);

	/**
	 * An unsuccessful handshake, after retries, is emitted as a result rather than an error;
	 * timeouts and other failures still error.
	 */
	Single<TlsStatus> handshake(byte[] id, byte[] address, PrefixedTlsChannel listener);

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
