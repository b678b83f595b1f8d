/*
 * Wraps a TlsCommunication so that, when prefixing is enabled, each outgoing frame gets one fixed
 * byte in front and each incoming frame that starts with that byte loses it. writeData adds the
 * byte, wraps the bytes in a CipheredDataContainer and hands them to the wrapped channel as a
 * TlsWriteDataRequest. receiveData takes each received payload through the reverse step. With
 * prefix 0x05, {0x10} is sent as {0x05,0x10}, and a received {0x05,0x10,0x20} comes out as
 * {0x10,0x20}.
 */
package com.solraria.kaas.core.security.channel;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

public final class PrefixedTlsCommunication implements PrefixedTlsChannel {

	private final TlsCommunication tlsCommunication;

	private byte prefixByte;

	private boolean prefixEnabled;

	public PrefixedTlsCommunication(TlsCommunication tlsCommunication, boolean prefixEnabled, byte prefixByte) {
		this.tlsCommunication = tlsCommunication;
		this.prefixByte = prefixByte;
		this.prefixEnabled = prefixEnabled;
	}

	//region Private Methods
	private byte[] stripPrefix(byte[] data) throws Exception {
		// Incoming frames that do not start with the prefix pass through unchanged. An empty
		// payload makes data[0] throw, which the map in receiveData emits as an error.
		if (this.prefixEnabled) {
			if (PrefixedTlsCommunication.startsWithPrefix(this.prefixByte, data)) {
				data = PrefixedTlsCommunication.removeFirstByte(data);
			}
		}
		return data;
	}

	private byte[] addPrefix(byte[] data) throws Exception {
		if (this.prefixEnabled) {
			data = PrefixedTlsCommunication.prependByte(data, this.prefixByte);
		}
		return data;
	}

	private static boolean startsWithPrefix(byte prefix, byte[] data) {
		return data[0] == prefix;
	}

	private static byte[] removeFirstByte(byte[] data) {
		byte[] arr = new byte[data.length - 1];
		System.arraycopy(data, 1, arr, 0, data.length - 1);
		return arr;
	}

	private static byte[] prependByte(byte[] data, byte prefix) {
		// The result is always one byte longer than the input, so an empty input becomes a frame
		// holding only the prefix.
		byte[] arr = new byte[data.length + 1];
		arr[0] = prefix;
		System.arraycopy(data, 0, arr, 1, data.length);
		return arr;
	}
	//endregion

	//region PrefixedTlsChannel Methods
	@Override
	public Single<TlsWriteDataResponse> writeData(byte[] data) {
		return Single
				.just(data)
				.map(this::addPrefix)
				.map(CipheredDataContainer::new)
				.flatMap(container -> tlsCommunication.writeData(TlsWriteDataRequest.build(container.getData())));
	}

	@Override
	public Flowable<CipheredDataContainer> receiveData() {
		return tlsCommunication.dataReceived()
				.map(TlsDataContainer::getPayload)
				.map(this::stripPrefix)
				.map(CipheredDataContainer::new);
	}
	//endregion
}
